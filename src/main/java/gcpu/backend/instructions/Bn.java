/*
 * Branch with opcode 0x22, taken when element 0 of register A's bit array is 1.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;

public class Bn extends Branch {
	public Bn() {
		super("BN", 0x22);
	}

	@Override
	public Bn prototype() {
		return new Bn();
	}

	@Override
	public boolean shouldBranch(GCPU cpu) {
		return cpu.getA().bits[0] == 1;
	}
}
