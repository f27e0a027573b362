/*
 * Minus-sign operator. With a left operand it subtracts; without one it negates. Its operands are
 * set through setLHS and setRHS.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.TokenList;

import java.util.List;
import java.util.regex.Pattern;

public class MultiOP extends BinaryOP implements Computable {
    public MultiOP() {
        matchList.add(Pattern.compile("-", Pattern.CASE_INSENSITIVE));
    }

    public MultiOP prototype() {
        return new MultiOP();
    }

    public void setLHS(Computable c) {
        LHS = c;
    }
    public void setRHS(Computable c) {
        RHS = c;
    }

    /**
     * With no left-hand side the value is negated, so an RHS of 5 gives -5. Otherwise the result
     * is LHS minus RHS, so 7 and 5 give 2.
     */
    public int compute(Assembler assembler) throws AssemblerException {
        if (LHS == null) {
            return RHS.compute(assembler)*-1;
        }
        return LHS.compute(assembler) - RHS.compute(assembler);
    }

    /**
     * Replaces the inherited pattern match with an exact string check, so only a lone "-" token is
     * taken. It checks hasToken itself before reading.
     */
    @Override
    public boolean matches(TokenList tokenList, List<Parseable> newParseables) {
        if (tokenList.hasToken() && tokenList.getToken().content.equals("-")) {
            MultiOP p = new MultiOP();
            p.tokenSourceList.add(tokenList.getToken());
            newParseables.add(p);
            tokenList.advance();
            return true;
        }
        return false;
    }
}
