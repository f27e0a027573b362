/*
 * Single-token "(" or ")" delimiter. isOpen tells the two apart, so the parser can track nesting
 * depth.
 */
package gcpu.backend.grammar;

import java.util.regex.Pattern;

public class Parenthetical extends Parseable {
    public Parenthetical() {
        matchList.add(Pattern.compile("[()]", Pattern.CASE_INSENSITIVE));
    }
    public Parenthetical prototype() {
        return new Parenthetical();
    }
    public boolean isOpen() { return tokenSourceList.get(0).content.equals("("); }
}
