/*
 * Single-byte AND instruction with mnemonic AND_BA and opcode 0x16: it assembles from the bare
 * keyword, decodes without reading operand bytes, and at run time passes register A and then
 * register B to ALU.and.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class AndBA extends Instruction {
	public AndBA() {
		super("AND_BA", 0x16);
	}

	@Override
	public AndBA nextMatch(Assembler assembler, ParseList list) throws AssemblerException {
		AndBA ins = new AndBA();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		return ins;
	}

	@Override
	public void execute(GCPU cpu) throws HardwareException {
		// Apart from name and opcode, this argument order is the only difference from AndAB, which
		// passes B first and A second.
		ALU.and(cpu.getA(), cpu.getB());
	}

	@Override
	public Instruction decode(GCPU cpu) {
		return new AndBA();
	}

}
