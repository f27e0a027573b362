/*
 * Emits each value of a DC.W directive's expression as a word spread over two consecutive memory
 * cells. An optional name is bound to the address of the first cell. Each value is range-checked,
 * both cells are asserted free, and then the two halves built by Data.wordFactory are stored in
 * order, advancing the assembly address twice per value.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.Constant;
import gcpu.backend.grammar.TopLevelExpression;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

public class DcwStatement extends Directive {

    public DcwStatement() {
        super("DC.W", false, true);
    }

    @Override
    public DcwStatement prototype() {
        return new DcwStatement();
    }
    
    @Override
    public void firstPassAssembly(Assembler a, GCPU target) throws AssemblerException {
        TopLevelExpression.ExecutionReusult result = expression.computeTopLevel(a);
        int begin = a.getAssemblyAddress();
        if(name != null) {
            Constant c = new Constant(a.getAssemblyAddress());
            c.tokenSourceList.addAll(name.getTokenSource());
            a.addLabel(name.getName(), c);
        }
        for(int i = 0; i < result.data.size(); i++) {
            Constant c = result.data.get(i);
            // Accepts -32768 through 65535, covering signed and unsigned 16-bit words, so 65536
            // throws.
            if(c.value > Math.pow(2, 16) - 1 || c.value < -Math.pow(2, 15))
                throw new AssemblerException("The value " + c.value + " takes too many bits to place into a single word", result.contents.get(i));
            this.tokenList.addAll(result.contents.get(i));
            target.assertUnallocatedMemory(a, a.getAssemblyAddress(), result.contents.get(i));
            // Both cells are checked before either is stored, so a conflict on the second cell
            // throws before the first cell is written.
            target.assertUnallocatedMemory(a, a.getAssemblyAddress() + 1, result.contents.get(i));
            Data[] d = Data.wordFactory(c.value, this.getTokenList());
            // d[0] goes to the lower address and d[1] to the next one; which half of the value
            // each holds is decided by wordFactory.
            target.store(a.getAssemblyAddress(), d[0]);
            a.advanceAssemblyAddress();
            target.store(a.getAssemblyAddress(), d[1]);
            a.advanceAssemblyAddress();
        }
        // The span length is twice the value count, for example 6 for three words.
        a.addComment(begin, a.getAssemblyAddress() - begin, tokenList);
    }
    
}
