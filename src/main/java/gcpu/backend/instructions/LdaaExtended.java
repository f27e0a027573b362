/*
 * LDAA with opcode 0x04 and a 16-bit absolute address: execution copies the byte loaded from that
 * address into register A.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdaaExtended extends ExtendedAddressing {

	public LdaaExtended() {
		super("LDAA", 0x04);
	}

	@Override
	public LdaaExtended prototype() {
		return new LdaaExtended();
	}

	@Override
	public void execute(GCPU cpu) throws HardwareException {
		// load value from memory to A register
		ALU.deepCopy(cpu.getA(), cpu.safeLoad(data, tokenList));
	}

}
