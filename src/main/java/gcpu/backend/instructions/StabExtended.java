/*
 * Executes STAB with an extended operand: register B is handed to safeStore along with the memory
 * address held in the operand.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class StabExtended extends ExtendedAddressing {

    public StabExtended() {
        super("STAB", 7);
    }

    @Override
    public StabExtended prototype() {
        return new StabExtended();
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        cpu.safeStore(data,cpu.getB(), tokenList);
    }
}
