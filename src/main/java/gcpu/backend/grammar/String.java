/*
 * Token for a double-quoted string. The pattern requires the whole token to start and end with a
 * quote.
 */
package gcpu.backend.grammar;

import java.util.regex.Pattern;

public class String extends Parseable {
    public String() {
        matchList.add(Pattern.compile("\".*\"", Pattern.CASE_INSENSITIVE));
    }
    public String prototype() {
        return new String();
    }
}
