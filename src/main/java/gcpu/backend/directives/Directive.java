/*
 * Base for assembler directives written as an optional identifier, then a keyword, then a numeric
 * expression. The matches method runs on a template instance: on success it builds a fresh
 * instance via prototype() and fills in the parsed name, expression and tokens. On failure it
 * rewinds the parse pointer and returns null. Subclasses do their work in firstPassAssembly; the
 * second pass does nothing here.
 */
package gcpu.backend.directives;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.Identifier;
import gcpu.backend.grammar.Keyword;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.TopLevelExpression;
import gcpu.backend.hardware.GCPU;

public abstract class Directive extends Statement{
    
    protected TopLevelExpression expression;
    protected Identifier name;
    /**
     * When true, together with identifierAllowed, a line without a leading identifier does not
     * match at all.
     */
    protected boolean requireIdentifier;
    protected boolean identifierAllowed;

    public Directive(String name, boolean requireIdentifier, boolean identifierAllowed) {
        super(name);
        this.requireIdentifier = requireIdentifier;
        this.identifierAllowed = identifierAllowed;
    }

    public abstract Directive prototype();

    @Override
    public Statement matches(Assembler a, ParseList l, GCPU t) throws AssemblerException {
        Identifier i = null;
        // Saved so every failed match restores the pointer and the next candidate statement starts
        // from the same token.
        int currentPtr = l.getPtr();
        if(requireIdentifier && identifierAllowed) {
            if(!(l.getOperator() instanceof Identifier))
                return null;
            else {
                i = ((Identifier)l.getOperator());
                l.advance();
            }
        } else if(identifierAllowed && !(l.getOperator() instanceof Keyword)) {
            if(l.getOperator() instanceof Identifier) {
                i = ((Identifier)l.getOperator());
                l.advance();
            }
        }
        // At least two operators must remain: the keyword and the start of its expression.
        if(l.hasOperators(2)) {
            if(l.getOperator() instanceof Keyword) {
                Keyword k = (Keyword) l.getOperator();
                if(super.nameMatches(k.getName())) {
                    l.advance();
                    // A new instance is filled in so the template stays reusable for later lines.
                    Directive d = this.prototype();
                    d.expression = RecursiveParser.parseNumericExpression(a, l, t);
                    d.name = i;
                    if(d.expression == null) {
                        l.setPtr(currentPtr);
                        return null;
                    } else {
                        // Token order is keyword, then expression, then the name if present.
                        d.tokenList.addAll(k.getTokenSource());
                        d.tokenList.addAll(d.expression.getTokenSource());
                        if(i!= null)
                            d.tokenList.addAll(i.getTokenSource());
                        return d;
                    }
                }
            }
        }
        l.setPtr(currentPtr);
        return null;
    }


    /**
     * Directives finish in the first pass, so the second pass has nothing to do.
     */
    @Override
    public void secondPassAssembly(Assembler a, GCPU t) throws AssemblerException {}
}
