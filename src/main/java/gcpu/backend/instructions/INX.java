/*
 * INX, opcode 0x30, is a single-byte instruction with no operand that increments the X register,
 * wrapping at 16 bits so that 0xFFFF becomes 0.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.GCPU;

public class INX extends Instruction {
	public INX() {
		super("INX", 0x30);
	}

	@Override
	public INX nextMatch(Assembler assemblers, ParseList list) {
		INX ins = new INX();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		return ins;
	}

	@Override
	public Instruction decode(GCPU cpu) {
		return new INX();
	}

	@Override
	public void execute(GCPU cpu) {
		cpu.setX((cpu.getX() + 1) % (int)Math.pow(2, 16));
	}

}
