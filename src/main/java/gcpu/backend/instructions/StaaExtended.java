/*
 * Executes STAA with an extended operand: register A is handed to safeStore along with the memory
 * address held in the operand.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class StaaExtended extends ExtendedAddressing {

    public StaaExtended() {
        super("STAA", 6);
    }

    @Override
    public StaaExtended prototype() {
        return new StaaExtended();
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        cpu.safeStore(data,cpu.getA(), tokenList);
    }
}
