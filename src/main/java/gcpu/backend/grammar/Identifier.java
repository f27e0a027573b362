/*
 * Token type for names such as labels, equates and register names. It accepts one token that
 * starts with a letter or underscore and is not any statement's mnemonic.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.TokenList;

import java.util.List;
import java.util.regex.Pattern;

public class Identifier extends Parseable {
    public Identifier() {
        matchList.add(Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*", Pattern.CASE_INSENSITIVE));
    }
    public Identifier prototype() {
        return new Identifier();
    }
    public java.lang.String getName() {
        return tokenSourceList.get(0).content;
    }

    /**
     * Refuses any token whose text equals an instruction or directive mnemonic, ignoring case, so
     * that word can only become a Keyword. Otherwise it falls back to the regex match.
     */
    @Override
    public boolean matches(TokenList tokenList, List<Parseable> newParseables) throws AssemblerException {
        for (Statement s[] : Grammar.statements) {
            for (Statement d: s) {
                if (d.nameMatches(tokenList.getToken().content)) {
                    return false;
                }
            }
        }
        return super.matches(tokenList, newParseables);
    }
}
