/*
 * Single-byte AND instruction with mnemonic AND_AB and opcode 0x17: it assembles from the bare
 * keyword, decodes without reading operand bytes, and at run time passes register B and then
 * register A to ALU.and.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class AndAB extends Instruction {
	public AndAB() {
		super("AND_AB", 0x17);
	}

	@Override
	public AndAB nextMatch(Assembler assembler, ParseList list) throws AssemblerException {
		AndAB ins = new AndAB();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		return ins;
	}

	@Override
	public void execute(GCPU cpu) throws HardwareException {
		// Apart from name and opcode, this argument order is the only difference from AndBA, which
		// passes A first and B second.
		ALU.and(cpu.getB(), cpu.getA());
	}

	@Override
	public Instruction decode(GCPU cpu) {
		return new AndAB();
	}

}
