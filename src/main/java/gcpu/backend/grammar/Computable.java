/*
 * Contract for grammar elements that evaluate to an int against the assembler's state, report
 * their source tokens and can discard those tokens.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.List;

public interface Computable {
    public int compute(Assembler a) throws AssemblerException;
    public List<Token> getTokenSource();
    public void clearTokens();
}
