package gcpu.backend.assembler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to index through a list of statement tokens
 */
public class TokenList {

    // List of token objects
    private List<Token> tokens;

    // Token pointer
    private int tokenPtr;

    /**
     * Constructor to initialize token iterator with input tokens
     *
     * @param tokens - list of tokens to initialize pointer with
     */
    public TokenList(List<Token> tokens) {
        // The list is kept by reference, not copied. tokenPtr starts at 0.
        this.tokens = tokens;
    }

    /**
     * Get the token offset from the current position
     * 
     * @param offset - token value to load
     * @return the offset^th token after the current pointer
     */
    public Token getToken(int offset) {
        // Negative offsets reach back, as assertHasToken does with -1. An index out of range
        // throws IndexOutOfBoundsException.
        return tokens.get(tokenPtr + offset);
    }

    /**
     * Get the current token
     * 
     * @return the current token in the iterator presently
     */
    public Token getToken() {
        return getToken(0);
    }

    /**
     * Get whether iterator has a token
     * 
     * @return True if iterator has token, false o/w
     */
    public boolean hasToken() {
        return tokenPtr < tokens.size();
    }

    /**
     * Get whether there are offset tokens
     * 
     * @param offset - number to check
     * @return True if iterator has token, False o/w
     */
    public boolean hasToken(int offset) {
        // Counts the current token as the first. hasToken(1) equals hasToken(), and hasToken(2)
        // needs one more token after the current one.
        return tokenPtr + (offset - 1) < tokens.size();
    }

    /**
     * Advance token to point to next token
     */
    public void advance() {
        // There is no bounds check here. Callers test hasToken before reading.
        tokenPtr += 1;
    }

    /**
     * Advance token to point to offset additional tokens
     * 
     * @param offset - number of tokens to advance by
     */
    public void advance(int offset) {
        tokenPtr += offset;
    }

    /**
     * Get the value of the token pointer in the token iteratory
     * 
     * @return the integer token pointer
     */
    public int getTokenPtr() {
        return tokenPtr;
    }

    /**
     * Get the list of tokens parsed from original file
     * 
     * @returns the list of tokens that are being tracked by this token list
     */
    public List<Token> getTokenList() {
        return tokens;
    }

    /**
     * Get a sublist of tokens
     * 
     * @param low  - starting token
     * @param high - one past last token
     * @return a list of tokens from [low, high)
     */
    public List<Token> getSublist(int low, int high) {
        // Returns a copy, so later changes to it do not affect this token list.
        List<Token> sublist = new ArrayList<Token>();
        for (int i = low; i < high; i++) {
            sublist.add(tokens.get(i));
        }
        return sublist;
    }
}
