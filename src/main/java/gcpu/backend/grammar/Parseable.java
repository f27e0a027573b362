/*
 * Base class for token-level grammar elements. Each subclass lists one regex per token it spans.
 * matches tests consecutive tokens against those patterns, builds a fresh instance through
 * prototype, and records the consumed tokens in it. The recorded tokens later feed error messages
 * and expression sources.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class Parseable {
    protected List<Pattern> matchList;
    public List<Token> tokenSourceList;
    /**
     * Once set, getTokenSource reports no tokens, while tokenSourceList itself keeps them.
     */
    protected boolean isCleared;
    public List<Token> getTokenSource() {
        if (!isCleared) {
            return new ArrayList<>(tokenSourceList);
        }
        return new ArrayList<>();
    }

    public Parseable () {
        matchList = new ArrayList<>();
        tokenSourceList = new ArrayList<>();
    }

    public Parseable(List<Token> tokenSource) {
        this();
        this.tokenSourceList = new ArrayList<>(tokenSource);
    }

    /**
     * Subclasses that rely on the default matches must override this, because the base version
     * returns null.
     */
    public Parseable prototype() { return null; }

    /**
     * Records each token and advances the list once per token. The array must therefore hold
     * exactly the tokens at the cursor, in order.
     */
    public void copyTokens(TokenList tokenList, Token tokens[]) {
        for (Token t : tokens) {
            tokenSourceList.add(t);
            tokenList.advance();
        }
    }

    /**
     * Pattern i must match the whole content of token i counted from the cursor, so a one-pattern
     * type checks only the current token. On failure nothing is consumed. On success the tokens
     * are copied into a new instance and the list advances past them.
     */
    public boolean matches(TokenList tokenList, List<Parseable> newParseables) throws AssemblerException {
        if (tokenList.hasToken(matchList.size())) {
            Token ts[] = new Token[matchList.size()];
            for (int i = 0; i<matchList.size(); i++) {
                if (matchList.get(i).matcher(tokenList.getToken(i).content).matches()) {
                    ts[i] = tokenList.getToken(i);
                }
                else {
                    return false;
                }
            }
            Parseable prime = prototype();
            prime.copyTokens(tokenList, ts);
            newParseables.add(prime);
            return true;
        }
        return false;
    }

    public void clearTokens() {
        isCleared = true;
    }
}
