/*
 * Handles EQU, which requires a name and binds it to the unevaluated expression through the
 * assembler's equate table. Nothing is written to memory.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.GCPU;

public class EquStatement extends Directive {

    public EquStatement() {
        super("EQU", true, true);
    }
    
    @Override
    public void firstPassAssembly(Assembler a, GCPU target) throws AssemblerException {
        // An empty expression is rejected here because there would be nothing to bind.
        if(!expression.hasPrevious())
            throw new AssemblerException("Expected: expression", this.getTokenList());
        a.insertEquate(name, expression);
    }

    @Override
    public EquStatement prototype() {
        return new EquStatement();
    }
    
}
