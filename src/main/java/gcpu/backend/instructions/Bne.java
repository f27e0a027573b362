/*
 * Branch with opcode 0x21, taken when register A is nonzero as an unsigned value.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;

public class Bne extends Branch {
	public Bne() {
		super("BNE", 0x21);
	}

	@Override
	public Bne prototype() {
		return new Bne();
	}

	@Override
	public boolean shouldBranch(GCPU cpu) {
		return cpu.getA().toUnsignedInt() != 0;
	}
}
