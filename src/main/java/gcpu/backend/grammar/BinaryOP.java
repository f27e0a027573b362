/*
 * Recognises binary operator tokens and evaluates them over two Computable operands, which
 * Expression assigns before calling compute. The operators +, * and / are single tokens. Shifts
 * are written as a doubled < or > spread over two tokens. Evaluation dispatches on the first
 * token's text only.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;

import java.util.List;
import java.util.regex.Pattern;

public class BinaryOP extends Parseable implements Computable{

    public Computable LHS;
    public Computable RHS;
    
    public BinaryOP() {
        // Index 0: shift characters, which match only when doubled (see matches).
        matchList.add(Pattern.compile("[<>]", Pattern.CASE_INSENSITIVE));
        // Index 1: single-token operators +, / and *.
        matchList.add(Pattern.compile("[+/\\*]", Pattern.CASE_INSENSITIVE));
    }

    @Override
    public boolean matches(TokenList t, List<Parseable> p) {
        if(matchList.get(1).matcher(t.getToken().content).matches()) {
            BinaryOP b = new BinaryOP();
            b.copyTokens(t, new Token[]{t.getToken()});
            p.add(b);
            return true;
        }
        // Two identical tokens such as "<" "<" form one operator; a mixed pair such as "<" ">"
        // does not match.
        if(t.hasToken(2))
            if(matchList.get(0).matcher(t.getToken().content).matches() && t.getToken().content.equals(t.getToken(1).content)) {
                BinaryOP b = new BinaryOP();
                b.copyTokens(t, new Token[]{t.getToken(), t.getToken(1)});
                p.add(b);
                return true;
            }
        return false;
    }
    
    /**
     * Every operator except + counts as high priority, so Expression applies *, /, << and >>
     * before any +.
     */
    public boolean priority() {
        return !this.tokenSourceList.get(0).content.equals("+");
    }

    public void setLHS(Computable LHS) {
        this.LHS = LHS;
    }

    public void setRHS(Computable RHS) {
        this.RHS = RHS;
    }

    @Override
    public int compute(Assembler a) throws AssemblerException{
        // A two-token shift is dispatched on its first character, so "<<" arrives here as "<".
        switch(this.tokenSourceList.get(0).content) {
            case "+":
                return LHS.compute(a) + RHS.compute(a);
            case "*":
                return LHS.compute(a) * RHS.compute(a);
            case ">":
                // Arithmetic shift keeps the sign: -8 >> 1 gives -4.
                return LHS.compute(a) >> RHS.compute(a);
            case "<":
                return LHS.compute(a) << RHS.compute(a);
            case "/":
                // A zero divisor is rejected before dividing; Java division truncates toward zero,
                // so 7/2 gives 3 and -7/2 gives -3.
                if(RHS.compute(a) == 0)
                    throw new AssemblerException("Divide by zero exception encountered when evaluating expression", tokenSourceList);
                return LHS.compute(a) / RHS.compute(a);
            default:
                throw new AssemblerException("Undefined binary operator: "+tokenSourceList.get(0), tokenSourceList);
        }
    }
    
    
}
