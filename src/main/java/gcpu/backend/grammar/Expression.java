/*
 * Holds a flat sequence of operands and operators and reduces it to one int in place, replacing
 * entries with Constants as it goes. Nested Expressions are first computed into Constants. A
 * second pass, left to right, applies unary MultiOPs and every high-priority binary operator. A
 * third pass applies the remaining binary operators left to right. The result must be a single
 * Constant; because the list is rewritten, a later compute call sees the reduced form.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Expression implements Computable{

    public List<Computable> operators;
    /**
     * Extra source tokens gathered during evaluation, in addition to those reported by the
     * operators.
     */
    public Set<Token> tokenSource;
    /**
     * Once set, getTokenSource reports nothing for this expression.
     */
    public boolean isCleared;

    public Expression() {
        operators = new ArrayList<>();
        tokenSource = new HashSet<>();
    }
    
    public Expression(Computable[] c) {
        this();
        for(Computable c2: c) {
            operators.add(c2);
            tokenSource.addAll(c2.getTokenSource());
        }
    }

    /**
     * The copy gets a new list but shares the same element objects.
     */
    public Expression prototype() {
        Expression e = new Expression();
        e.operators.addAll(this.operators);
        e.tokenSource.addAll(this.tokenSource);
        e.isCleared = this.isCleared;
        return e;
    }
    
    /**
     * Leaves isCleared as it was.
     */
    public void clear() {
        operators.clear();
        tokenSource.clear();
    }
    
    public void add(Computable c) {
        operators.add(c);
    }

    public boolean hasPrevious() {
        return operators.size() > 0;
    }
    
    @Override
    public int compute(Assembler a) throws AssemblerException {
        // Pass one: each nested Expression is replaced by a Constant holding its value and tokens.
        for(int i = 0; i < operators.size(); i++) {
            Computable c = operators.get(i);
            if(c instanceof Expression) {
                Constant op = new Constant(c.compute(a));
                op.tokenSourceList = new ArrayList<>(c.getTokenSource());
                operators.set(i, op);
                tokenSource.addAll(c.getTokenSource());
            }
        }
        for(int i = 0; i < operators.size(); i++) {
            if(operators.get(i) instanceof MultiOP) {
                MultiOP o = (MultiOP) operators.get(i);
                // A unary operator with nothing after it cannot be applied.
                if(i+1 >= operators.size())
                    throw new AssemblerException("Expected: numeric expression after "+o.tokenSourceList.get(0).content, o.tokenSourceList);
                // A MultiOP counts as unary only at the start or right after a binary operator;
                // otherwise it stays in place for this pass.
                if(i == 0 || operators.get(i-1) instanceof BinaryOP) {
                    // A null LHS marks the unary use.
                    o.setLHS(null);
                    o.setRHS(operators.get(i+1));
                    Constant op = new Constant(o.compute(a));
                    op.tokenSourceList = new ArrayList<>();
                    op.tokenSourceList.addAll(o.getTokenSource());
                    op.tokenSourceList.addAll(operators.get(i+1).getTokenSource());
                    operators.set(i, op);
                    operators.remove(i+1);
                    // The binary operator before it, which waited for this operand, is taken next.
                    if(i > 0)
                        i -= 2;
                }
            } else if(operators.get(i) instanceof BinaryOP) {
                BinaryOP o = (BinaryOP) operators.get(i);
                // This pass handles unary and non-+ operators left to right. For example, 8/2/2
                // gives 2. An operand still to be negated is reduced first, so 2*-3 gives -6.
                if(o.priority() && !(i+1 < operators.size() && operators.get(i+1) instanceof MultiOP)) {
                    if(i == 0)
                        throw new AssemblerException("Expected: numeric expression before "+o.tokenSourceList.get(0).content, o.tokenSourceList);
                    if(i == operators.size()-1)
                        throw new AssemblerException("Expected: numeric expression after "+o.tokenSourceList.get(0).content, o.tokenSourceList);
                    o.setLHS(operators.get(i-1));
                    o.setRHS(operators.get(i+1));
                    Constant op = new Constant(o.compute(a));
                    op.tokenSourceList = new ArrayList<>();
                    op.tokenSourceList.addAll(operators.get(i-1).getTokenSource());
                    op.tokenSourceList.addAll(o.getTokenSource());
                    op.tokenSourceList.addAll(operators.get(i+1).getTokenSource());
                    // Three entries collapse into one Constant at i-1. After i-- and the loop's
                    // i++, scanning resumes at the entry after that Constant: [8,/,2,/,2] becomes
                    // [4,/,2] and then [2].
                    operators.set(i-1, op);
                    operators.remove(i);
                    operators.remove(i);
                    i--;
                }
            }
        }
        // Pass three applies the remaining binary operators, such as +, left to right: [1,+,2,*,3]
        // became [1,+,6] in pass two and ends as [7].
        for(int i = 0; i < operators.size(); i++) {
            if(operators.get(i) instanceof BinaryOP) {
                BinaryOP o = (BinaryOP) operators.get(i);
                if(i == 0)
                    throw new AssemblerException("Expected: numeric expression before "+o.tokenSourceList.get(0).content, o.tokenSourceList);
                if(i == operators.size()-1)
                    throw new AssemblerException("Expected: numeric expression after "+o.tokenSourceList.get(0).content, o.tokenSourceList);
                o.setLHS(operators.get(i-1));
                o.setRHS(operators.get(i+1));
                Constant op = new Constant(o.compute(a));
                op.tokenSourceList = new ArrayList<>();
                op.tokenSourceList.addAll(operators.get(i-1).getTokenSource());
                op.tokenSourceList.addAll(o.getTokenSource());
                op.tokenSourceList.addAll(operators.get(i+1).getTokenSource());
                operators.set(i-1, op);
                operators.remove(i);
                operators.remove(i);
                i--;
            }
        }
        // Success needs exactly one Constant left; adjacent operands such as [1,2] are never
        // merged and end in the error below.
        if(operators.size() == 1 && operators.get(0) instanceof Constant) {
            tokenSource.addAll(((Constant)operators.get(0)).getTokenSource());
            return ((Constant)operators.get(0)).value;
        }
        throw new AssemblerException("Could not compute into single value", this.getTokenSource());
    }

    @Override
    public List<Token> getTokenSource() {
        // Merges the stored tokens with each operator's tokens through a HashSet, which removes
        // duplicates but does not keep source order.
        if(!isCleared) {
            Set<Token> out = new HashSet<>(tokenSource);
            for(Computable c: operators)
                out.addAll(c.getTokenSource());
            return new ArrayList<>(out);
        } else
            return new ArrayList<>();
        
    }

    @Override
    public void clearTokens() {
        // Marks this expression and every operator cleared, but the tokenSource set itself is
        // kept.
        isCleared = true;
        operators.forEach((o) -> {
            o.clearTokens();
        });
    }
    
}
