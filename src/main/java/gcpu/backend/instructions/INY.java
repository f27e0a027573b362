/*
 * INY, opcode 0x31, is a single-byte instruction with no operand that increments the Y register,
 * wrapping at 16 bits so that 0xFFFF becomes 0.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.GCPU;

public class INY extends Instruction {
	public INY() {
		super("INY", 0x31);
	}

	@Override
	public INY nextMatch(Assembler assemblers, ParseList list) {
		INY ins = new INY();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		return ins;
	}

	@Override
	public Instruction decode(GCPU cpu) {
		return new INY();
	}

	@Override
	public void execute(GCPU cpu) {
		cpu.setY((cpu.getY() + 1) % (int)Math.pow(2, 16));
	}

}
