/*
 * Handles ORG, which moves the assembly address to the value of its expression in the first pass.
 * The constructor flags rule out a name. The value must be a single number that the target reports
 * as in scope.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.TopLevelExpression;
import gcpu.backend.hardware.GCPU;

public class OrgStatement extends Directive {

    public OrgStatement() {
        super("ORG", false, false);
    }

    @Override
    public Directive prototype() {
        return new OrgStatement();
    }
    
    @Override
    public void firstPassAssembly(Assembler a, GCPU target) throws AssemblerException {
        TopLevelExpression.ExecutionReusult result = expression.computeTopLevel(a);
        // A comma list giving more than one value is rejected.
        if(result.data.size() != 1)
            throw new AssemblerException("Expected a single expression", result.contents.get(0));
        int ptr = result.data.get(0).value;
        // The scope check runs before setting, so an out-of-scope value never becomes the assembly
        // address.
        if(!target.isInScope(ptr))
            throw new AssemblerException("Address is outside the scope for ROM or RAM", result.contents.get(0));
        a.setAssemblyAddress(ptr);
    }
}
