/*
 * Executes LDAB in X-indexed mode: the operand is an offset added to index register X, and the
 * cell at that sum goes to ALU.deepCopy with register B first.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdabXIndexed extends IndexedAddressing {

    public LdabXIndexed() {
        super("LDAB", 14);
    }

    @Override
    public LdabXIndexed prototype() {
        return new LdabXIndexed();
    }

    @Override
    public boolean matchesIndexVariable(String value) {
        // The comparison ignores case, so both x and X select this variant.
        return value.equalsIgnoreCase("X");
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // For example, X = 10 and operand 5 read address 15.
        int index = cpu.getX() + data;
        ALU.deepCopy(cpu.getB(), cpu.safeLoad(index, tokenList));
    }
}
