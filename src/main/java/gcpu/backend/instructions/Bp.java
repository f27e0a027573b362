/*
 * Branch with opcode 0x23, taken when element 0 of register A's bit array is 0.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;

public class Bp extends Branch {
	public Bp() {
		super("BP", 0x23);
	}

	@Override
	public Bp prototype() {
		return new Bp();
	}

	@Override
	public boolean shouldBranch(GCPU cpu) {
		return cpu.getA().bits[0] == 0;
	}
}
