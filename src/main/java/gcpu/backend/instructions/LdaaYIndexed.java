/*
 * LDAA indexed by Y, opcode 0x0d: it matches an index name of y or Y and loads A from Y plus the
 * signed offset, so Y = 0x2000 with offset 5 reads 0x2005.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdaaYIndexed extends IndexedAddressing {

	public LdaaYIndexed() {
		super("LDAA", 0x0d);
	}

	@Override
	public LdaaYIndexed prototype() {
		return new LdaaYIndexed();
	}

	@Override
	public boolean matchesIndexVariable(String varName) {
		return varName.equalsIgnoreCase("Y");
	}

	@Override
	public void execute(GCPU cpu) throws HardwareException {
		final int mem = cpu.getY() + data;
		ALU.deepCopy(cpu.getA(), cpu.safeLoad(mem, tokenList));
	}
}
