/*
 * Executes LDAB in Y-indexed mode: the operand is an offset added to index register Y, and the
 * cell at that sum goes to ALU.deepCopy with register B first.
 */
package gcpu.backend.instructions;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class LdabYIndexed extends IndexedAddressing {

    public LdabYIndexed() {
        super("LDAB", 15);
    }

    @Override
    public LdabYIndexed prototype() {
        return new LdabYIndexed();
    }

    @Override
    public boolean matchesIndexVariable(String value) {
        // The comparison ignores case, so both y and Y select this variant.
        return value.equalsIgnoreCase("Y");
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // For example, Y = 10 and operand 5 read address 15.
        int index = cpu.getY() + data;
        ALU.deepCopy(cpu.getB(), cpu.safeLoad(index, tokenList));
    }
}
