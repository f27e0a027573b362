/*
 * Branch with opcode 0x20, taken when register A reads zero as an unsigned value.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;

public class Beq extends Branch {
	public Beq() {
		super("BEQ", 0x20);
	}

	@Override
	public Beq prototype() {
		return new Beq();
	}

	@Override
	public boolean shouldBranch(GCPU cpu) {
		return cpu.getA().toUnsignedInt() == 0;
	}
}
