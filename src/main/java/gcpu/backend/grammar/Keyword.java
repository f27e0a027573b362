/*
 * Token type for instruction and directive mnemonics. It reuses Identifier's getName, but matches
 * by table lookup instead of by pattern.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.TokenList;

import java.util.List;

public class Keyword extends Identifier {
    @Override
    public Keyword prototype() {
        return new Keyword();
    }

    /**
     * Accepts the current token only if some statement's nameMatches accepts it, ignoring case,
     * and then consumes exactly that one token. No regex is applied, so any mnemonic text
     * qualifies.
     */
    @Override
    public boolean matches(TokenList tokenList, List<Parseable> newParseables) throws AssemblerException {
        for (Statement s[] : Grammar.statements) {
            for (Statement d: s) {
                if (d.nameMatches(tokenList.getToken().content)) {
                    Keyword p = prototype();
                    p.tokenSourceList.add(tokenList.getToken());
                    newParseables.add(p);
                    tokenList.advance();
                    return true;
                }
            }
        }
        return false;
    }
}
