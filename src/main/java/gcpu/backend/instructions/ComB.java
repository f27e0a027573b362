/*
 * Single-byte instruction COMB, opcode 0x1B, which applies ALU.complement to register B;
 * assembling consumes only the keyword and decoding reads no operand bytes.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class ComB extends Instruction {
	public ComB() {
		super("COMB", 0x1B);
	}

	@Override
	public ComB nextMatch(Assembler assemblers, ParseList list) {
		ComB ins = new ComB();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		return ins;
	}

	@Override
	public void execute(GCPU cpu) {
		ALU.complement(cpu.getB());
	}

	@Override
	public Instruction decode(GCPU cpu) {
		return new ComB();
	}

}
