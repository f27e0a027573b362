/*
 * Executes STAA in Y-indexed mode: the operand is an offset added to index register Y, and
 * register A is stored at that sum.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class StaaYIndexed extends IndexedAddressing {

    public StaaYIndexed() {
        super("STAA", 17);
    }

    @Override
    public StaaYIndexed prototype() {
        return new StaaYIndexed();
    }

    @Override
    public boolean matchesIndexVariable(String value) {
        // The comparison ignores case, so both y and Y select this variant.
        return value.equalsIgnoreCase("Y");
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // For example, Y = 10 and operand 5 store to address 15.
        int index = cpu.getY() + data;
        cpu.safeStore(index, cpu.getA(), tokenList);
    }
}
