/*
 * Executes LDAB with an immediate operand, so the operand value itself is written into register B
 * and memory is not read.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdabImmediate extends ImmediateAddressing {

    public LdabImmediate() {
        super("LDAB", 3);
    }

    @Override
    public LdabImmediate prototype() {
        return new LdabImmediate();
    }

    @Override
    public void execute(GCPU cpu) {
        try {
            // representInt may throw AssemblerException, which is rethrown as a HardwareException
            // carrying this instruction's start address; execute declares no throws clause, so
            // HardwareException is unchecked.
            cpu.getB().representInt(data, getTokenList());
        } catch (AssemblerException e) {
            throw new HardwareException(startAddress, e);
        }
    }

}
