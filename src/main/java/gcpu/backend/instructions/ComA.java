/*
 * Single-byte instruction COMA, opcode 0x1A, which applies ALU.complement to register A;
 * assembling consumes only the keyword and decoding reads no operand bytes.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class ComA extends Instruction {
	public ComA() {
		super("COMA", 0x1A);
	}

	@Override
	public ComA nextMatch(Assembler assemblers, ParseList list) {
		ComA ins = new ComA();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		return ins;
	}

	@Override
	public void execute(GCPU cpu) {
		ALU.complement(cpu.getA());
	}

	@Override
	public Instruction decode(GCPU cpu) {
		return new ComA();
	}

}
