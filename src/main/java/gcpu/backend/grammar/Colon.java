/*
 * Parse element for a single ":" token, which LabelStatement expects right after an identifier.
 */
package gcpu.backend.grammar;

import java.util.regex.Pattern;

public class Colon extends Parseable{

    public Colon() {
        matchList.add(Pattern.compile(":", Pattern.CASE_INSENSITIVE));
    }

    @Override
    public Colon prototype() {
        return new Colon();
    }
    
}
