/*
 * Reserves a block of addresses for DS.B and DS.W without storing data, sized as the count from
 * the expression times a per-subclass multiplier. The first pass evaluates a single non-negative
 * count, checks the inclusive range against stored memory and reserved regions, and records the
 * region. It then binds the optional name and advances the assembly address past the block.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.Constant;
import gcpu.backend.grammar.TopLevelExpression;
import gcpu.backend.hardware.GCPU;

public abstract class DefineStorageStatement extends Directive{
    
    /**
     * Number of addresses each counted unit occupies, fixed by the subclass constructor: 1 for
     * DS.B and 2 for DS.W.
     */
    private int multiplier;

    public DefineStorageStatement(String name, int multiplier) {
        super(name, false, true);
        this.multiplier = multiplier;
    }
    
    @Override
    public void firstPassAssembly(Assembler a, GCPU target) throws AssemblerException {
        TopLevelExpression.ExecutionReusult r = expression.computeTopLevel(a);
        // A list such as "1,2" gives several values and is rejected; exactly one count is
        // required.
        if(r.data.size() != 1)
            throw new AssemblerException("Expected: single expression", expression.getTokenSource());
        Constant c = r.data.get(0);
        if(c.value < 0)
            throw new AssemblerException("Expected: a count of zero or more", expression.getTokenSource());
        int begin = a.getAssemblyAddress();
        // end is inclusive: DS.W 3 at address 0x100 gives end = 0x100 + 2*3 - 1 = 0x105.
        int end = a.getAssemblyAddress() + multiplier * c.value - 1;
        // The range is tested against stored data and against regions reserved earlier. Both
        // endpoints are then checked individually as well. A zero count reserves nothing, so it
        // is checked against nothing.
        if(c.value > 0) {
            if(target.containsMemoryInRange(begin, end))
                throw new AssemblerException("Memory already allocated", expression.getTokenSource());
            if(a.checkIfReigionConflicts(begin, end))
                throw new AssemblerException("Memory already allocated", expression.getTokenSource());
            target.assertUnallocatedMemory(a, begin, expression.getTokenSource());
            target.assertUnallocatedMemory(a, end, expression.getTokenSource());
            a.addReservedRegion(begin, end);
        }
        // The label is bound after the checks but before advancing, so it names the first reserved
        // address; with a zero count it equals the next item's address.
        if(name != null) {
            Constant lbl = new Constant(a.getAssemblyAddress());
            lbl.tokenSourceList.addAll(name.getTokenSource());
            a.addLabel(name.getName(), lbl);
        }
        a.advanceAssemblyAddress(multiplier * c.value);
    }
    
}
