/*
 * Cursor over a parsed operator sequence: a private copy of the Parseables plus a position.
 * Callers read, advance, save and restore that position while walking expressions.
 */
package gcpu.backend.grammar;

import java.util.ArrayList;
import java.util.List;

public class ParseList {
    private List<Parseable> operators;
    private int parsePtr;

    public ParseList(List<Parseable> operators) {
        // Copies the given list, so drop and other changes never alter the caller's list.
        this.operators = new ArrayList<>(operators);
    }

    public boolean hasOperators() {
        return parsePtr < operators.size();
    }

    /**
     * True when at least n operators remain from the cursor. With ptr 3 and size 5, n=2 checks
     * index 4 and passes, while n=3 fails.
     */
    public boolean hasOperators(int n) { return parsePtr + (n - 1) < operators.size(); }

    public Parseable getOperator(int off) {
        return operators.get(parsePtr + off);
    }

    public Parseable getOperator() {
        return getOperator(0);
    }

    public List<Parseable> getOperators() {
        return operators;
    }

    /**
     * There is no bounds check. A negative n steps back, as isExpressionNibble does to undo a
     * consumed minus.
     */
    public void advance(int n) {parsePtr += n;}

    public void advance() {advance(1);}

    public int getSize() { return operators.size(); }

    public int getPtr() {
        return parsePtr;
    }

    public void setPtr(int nPtr) {
        parsePtr = nPtr;
    }

    public void reset() { parsePtr = 0; }

    /**
     * Unlike getOperators, returns a copy, so changing it leaves this list intact.
     */
    public List<Parseable> getOperatorList() { return new ArrayList<>(operators); }

    public boolean containsComma() {
        for (Parseable p : operators) {
            if (p instanceof Comma) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the last operator rather than the one at the cursor, and only while the cursor is
     * still before the end.
     */
    public void drop() {
        if (hasOperators()) {
            operators.remove(operators.size()-1);
        }
    }
}
