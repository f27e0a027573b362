/*
 * Executes STAB in X-indexed mode: the operand is an offset added to index register X, and
 * register B is stored at that sum.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class StabXIndexed extends IndexedAddressing {

    public StabXIndexed() {
        super("STAB", 18);
    }

    @Override
    public StabXIndexed prototype() {
        return new StabXIndexed();
    }

    @Override
    public boolean matchesIndexVariable(String value) {
        // The comparison ignores case, so both x and X select this variant.
        return value.equalsIgnoreCase("X");
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // For example, X = 10 and operand 5 store to address 15.
        int index = cpu.getX() + data;
        cpu.safeStore(index, cpu.getB(), tokenList);
    }
}
