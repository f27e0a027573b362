/*
 * Executes LDAB with an extended operand: the operand is a memory address, and the cell read there
 * goes to ALU.deepCopy with register B as the first argument.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdabExtended extends ExtendedAddressing {

    public LdabExtended() {
        super("LDAB", 5);
    }

    @Override
    public LdabExtended prototype() {
        return new LdabExtended();
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        ALU.deepCopy(cpu.getB(),cpu.safeLoad(data, tokenList));
    }
}
