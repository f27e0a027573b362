/*
 * Recognises a line-start "identifier :" pair and, in the first pass, binds that identifier to the
 * current assembly address as a Constant. The Colon is consumed but not recorded, and the second
 * pass does nothing.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.Colon;
import gcpu.backend.grammar.Constant;
import gcpu.backend.grammar.Identifier;
import gcpu.backend.grammar.Keyword;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.GCPU;

public class LabelStatement extends Statement{

    private Identifier name;

    public LabelStatement() {
        // The empty statement name is never compared, because matching is done on the
        // identifier–colon shape rather than a keyword.
        super("");
    }
    
    @Override
    public Statement matches(Assembler a, ParseList l, GCPU t) throws AssemblerException {
        // A leading Keyword is excluded, so a directive keyword followed by a colon is never taken
        // as a label.
        if(l.hasOperators(2) && !(l.getOperator() instanceof Keyword)) {
            if(l.getOperator() instanceof Identifier && l.getOperator(1) instanceof Colon) {
                LabelStatement ls = new LabelStatement();
                ls.name = (Identifier)l.getOperator();
                // Only the identifier's tokens are recorded; the colon's are not.
                ls.tokenList.addAll(l.getOperator().getTokenSource());
                // Consumes both the identifier and the colon.
                l.advance(2);
                return ls;
            } else
                return null;
        }
        return null;
    }

    @Override
    public void firstPassAssembly(Assembler a, GCPU target) throws AssemblerException {
        Constant c = new Constant(a.getAssemblyAddress());
        // The label's constant carries the identifier's source tokens.
        c.tokenSourceList.addAll(this.name.tokenSourceList);
        a.addLabel(this.name.getName(), c);
    }

    @Override
    public void secondPassAssembly(Assembler a, GCPU target) throws AssemblerException {}
    
}
