/*
 * Executes STAB in Y-indexed mode: the operand is an offset added to index register Y, and
 * register B is stored at that sum.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class StabYIndexed extends IndexedAddressing {

    public StabYIndexed() {
        super("STAB", 19);
    }

    @Override
    public StabYIndexed prototype() {
        return new StabYIndexed();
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
        cpu.safeStore(index, cpu.getB(), tokenList);
    }
}
