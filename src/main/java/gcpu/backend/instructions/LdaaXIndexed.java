/*
 * LDAA indexed by X, opcode 0x0c: it matches an index name of x or X and loads A from X plus the
 * signed offset, so X = 0x2000 with offset -1 reads 0x1FFF.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdaaXIndexed extends IndexedAddressing {

	public LdaaXIndexed() {
		super("LDAA", 0x0c);
	}

	@Override
	public LdaaXIndexed prototype() {
		return new LdaaXIndexed();
	}

	@Override
	public boolean matchesIndexVariable(String varName) {
		return varName.equalsIgnoreCase("X");
	}
	
	@Override
	public void execute(GCPU cpu) throws HardwareException {
		final int mem = cpu.getX() + data;
		ALU.deepCopy(cpu.getA(), cpu.safeLoad(mem, tokenList));
	}
}
