/*
 * Emits each value of a DC.B directive's expression as one byte-sized memory cell at consecutive
 * assembly addresses, all during the first pass. If a name is given, it is bound to the address of
 * the first byte before anything is stored. Each value is range-checked and each target address is
 * asserted free before storing, and then the assembly address advances by one per value.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.Constant;
import gcpu.backend.grammar.TopLevelExpression;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

public class DcbStatement extends Directive{

    public DcbStatement() {
        super("DC.B", false, true);
    }

    @Override
    public DcbStatement prototype() {
        return new DcbStatement();
    }
    
    @Override
    public void firstPassAssembly(Assembler a, GCPU target) throws AssemblerException {
        TopLevelExpression.ExecutionReusult result = expression.computeTopLevel(a);
        int begin = a.getAssemblyAddress();
        // The label is created before the loop advances the address, so it points at the first
        // emitted byte.
        if(name != null) {
            Constant c = new Constant(a.getAssemblyAddress());
            c.tokenSourceList.addAll(name.getTokenSource());
            a.addLabel(name.getName(), c);
        }
        for(int i = 0; i < result.data.size(); i++) {
            Constant c = result.data.get(i);
            // Accepts -128 through 255, covering both signed and unsigned bytes: 255 and -128
            // pass, while 256 and -129 throw.
            if(c.value > Math.pow(2, 8) - 1 || c.value < -Math.pow(2, 7))
                throw new AssemblerException("The value " + c.value + " takes too many bits to place into a single memory address", result.contents.get(i));
            target.assertUnallocatedMemory(a, a.getAssemblyAddress(), result.contents.get(i));
            tokenList.addAll(result.contents.get(i));
            target.store(a.getAssemblyAddress(), new Data(c.value, this.getTokenList()));
            a.advanceAssemblyAddress();
        }
        // The recorded span length equals the number of values, because the address advanced once
        // per value from begin.
        a.addComment(begin, a.getAssemblyAddress() - begin, tokenList);
    }
    
}
