/*
 * LDAA immediate form, opcode 0x02, which writes the operand value straight into register A.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdaaImmediate extends ImmediateAddressing {

	public LdaaImmediate() {
		super("LDAA", 0x02);
	}
	
	/**
	 * A subclass using this constructor must also override prototype, which always builds a plain
	 * LdaaImmediate.
	 */
	public LdaaImmediate(String name, int opcode) {
		super(name, opcode);
	}

	@Override
	public LdaaImmediate prototype() {
		return new LdaaImmediate();
	}

	@Override
	public void execute(GCPU cpu) {
		try {
			// load value into A register
			cpu.getA().representInt(data, getTokenList());
		} catch (AssemblerException e) {
			// Value errors at run time are rethrown with this instruction's address.
			throw new HardwareException(startAddress, e);
		}
	}
}
