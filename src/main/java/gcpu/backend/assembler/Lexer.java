package gcpu.backend.assembler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class description: This class contains the first stage of assembly, which is to split the original input text into tokens
 * and reject characters that are not part of the assembly language
 *
 */

public class Lexer
{
    /**
     * Description: lexes the given source and wraps the tokens in a TokenList
     *
     * Arguments: source: the assembly source text
     *
     * Returns: a TokenList of the lexed tokens
     *
     */
    public static TokenList lexAssembly(String source) throws AssemblerException
    {
        // Any AssemblerException from lex propagates unchanged.
        return new TokenList(lex(source));
    }

    /**
     * Description: splits the given source into tokens, skipping whitespace and comments
     *
     * Arguments: source: the assembly source text
     *
     * Returns: the list of tokens with their line and column positions
     *
     */
    public static List<Token> lex(String source) throws AssemblerException
    {
        //the list that will be returned
        List<Token> sourceList = new ArrayList<>();

        //we will tack our input on to this as we read it in
        String sourceWord = "";
        //the Column Number of Token
        int startColumn = -1;
        //used to track the state of this lexer
        boolean inEscape = false;
        // The string state is tested first, so ';', '*' and whitespace inside quotes are kept
        // literally. Inside a comment, every character, quotes included, is skipped until a
        // newline.
        boolean inComment = false;
        boolean inString = false;
        // Zero-based; error messages add 1.
        int lineNo = 0;
        int columnNo = 0;
        {
            //go through all characters
            for(int pos = 0; pos < source.length(); pos++)
            {
                //the current character we're processing
                char tmp = source.charAt(pos);
                //if we are inside of a string
                if (inString) {
                    //if we are inside of an escape sequence (i.e. a backslash was just detected)
                    if (inEscape) {
                        //check for each escape character, this switch should be extended by any escape sequences that are added to the language
                        //unknown escape characters are dropped
                        if (tmp == 'n') {
                            // Escapes are translated while lexing. The backslash is always
                            // consumed, and an unknown escape drops both characters.
                            sourceWord += '\n';
                        }
                        else if (tmp == 'r') {
                            sourceWord += '\r';
                        }
                        else if (tmp == '\\') {
                            sourceWord += '\\';
                        }
                        else if (tmp == '\"') {
                            sourceWord += '\"';
                        }
                        else if (tmp == '\'') {
                            sourceWord += '\'';
                        }
                        else if (tmp == '0') {
                            sourceWord += '\0';
                        }
                        //we are no longer in an escape sequence irrespective of what our particular character was
                        inEscape = false;
                    }
                    //if we have just detected a closing quote and are not in an escape sequence, we can turn inString to false and add our
                    //string to the output vector
                    else if (tmp == '\"') {
                        inString = false;
                        // The token keeps both quotes but holds translated escapes: the source
                        // "A\n" gives a four-character token made of a quote, A, a newline
                        // character and a quote.
                        String token = sourceWord + tmp;
                        //note that sourceWord + tmp is added to the vector, this is because we need to preserve the quotes so that when it gets
                        //processed thats the exact literal string it tests
                        sourceList.add(new Token(lineNo, startColumn, token));
                        sourceWord = "";
                    }
                    //if we read in a backslash and were not already in an escape (detected above) then we are now in an escape sequence
                    else if (tmp == '\\') {
                        //the next character read should be taken literally with a value depending on the escape sequence
                        inEscape = true;
                    }
                    //otherwise we are just a normal stream of characters, so tack this new character list on the end
                    else {
                        sourceWord += tmp;
                    }
                }
                //if we are not in a comment at the moment
                else if (!inComment) {
                    //an asterisk in the first column starts a comment that spans the rest of the line
                    if (columnNo == 0 && tmp == '*') {
                        //if we are in the middle of processing a token adding it to our vector
                        if (sourceWord.length() > 0) {
                            sourceList.add(new Token(lineNo, startColumn, sourceWord));
                            sourceWord = "";
                        }
                        //no other checks are necessary, we're now in a comment
                        inComment = true;
                    }
                    //the case where we are detecting an opening quote
                    else if (tmp == '\"') {
                        //a string may not start in the middle of a token
                        if (sourceWord.length() > 0) {
                            // A quote glued to a word, as in ab", is rejected at the quote's own
                            // column.
                            Token token = new Token(lineNo, columnNo, String.valueOf(tmp));
                            throw new AssemblerException("Unexpected Character: " + tmp + " at line: " + String.valueOf(lineNo + 1), token);
                        } else {
                            //otherwise, we have successfully jumped into a string, so update the state and the start position
                            inString = true;
                            // A string token's column is its opening quote's column.
                            startColumn = columnNo;
                            //append the quote so that it is included on the next pass
                            sourceWord += tmp;
                        }
                    }
                    //if we have a whitespace character
                    else if (Character.isWhitespace(tmp)) {
                        //if we are in a word, tack it on to the list
                        if (sourceWord.length() > 0) {
                            sourceList.add(new Token(lineNo, startColumn, sourceWord));
                            sourceWord = "";
                        }
                    }
                    //if we have an token we don't group with others (punctuation with a few exceptions)
                    else if (isPunctuation(tmp)) {
                        //if we are in a word, tack it on to the list
                        if (sourceWord.length() > 0) {
                            // Punctuation flushes the pending word and becomes a one-character
                            // token, so LABEL: gives LABEL and :, and $FF gives $ and FF. A '*'
                            // reaches this branch only when it is past column 0.
                            sourceList.add(new Token(lineNo, startColumn, sourceWord));
                            sourceWord = "";
                        }
                        //add the current punctuation to the list individually
                        sourceList.add(new Token(lineNo, columnNo, String.valueOf(tmp)));
                    }
                    //a semicolon starts a comment that spans the rest of the line
                    else if (tmp == ';') {
                        //enter a comment
                        inComment = true;
                        //if we're still combining a word
                        if (sourceWord.length() > 0) {
                            //pass the word onto the vector list
                            sourceList.add(new Token(lineNo, startColumn, sourceWord));
                            sourceWord = "";
                        }
                    }
                    //in all other cases we should still be in a word after this point
                    else {
                        // Punctuation never reaches this branch, so the only extra characters
                        // accepted beyond letters and digits are the apostrophe, dot and
                        // underscore; DC.B stays one token.
                        if (!isAllowed(tmp)) {
                            Token token = new Token(lineNo, columnNo, String.valueOf(tmp));
                            throw new AssemblerException("Unknown Character: " + tmp + " at line: " + String.valueOf(lineNo + 1), token);
                        }
                        //if we are at the start of word, set the start position
                        if (sourceWord.length() == 0)
                            startColumn = columnNo;
                        //tack the character onto the word
                        sourceWord += tmp;
                    }
                }
                //characters inside a comment are ignored
                columnNo++;
                //if we detect a newline character and we are not in a string
                if (inString == false && (tmp == '\n')) {
                    // Newlines inside a string neither advance lineNo nor reset columnNo.
                    lineNo++;
                    columnNo = 0;
                    //required to terminate any comments
                    inComment = false;
                }
            }
            //if we have a part of a word that was never terminated by a space/comment/or a \newline tack it onto our return
            if (sourceWord.length() > 0) {
                // Also flushes an unterminated string, which is kept with its opening quote but no
                // closing one.
                sourceList.add(new Token(lineNo, startColumn, sourceWord));
            }
        }
        // Empty for empty input or input that is all whitespace or comments.
        return sourceList;
    }

    /**
     * Description: checks whether a character may appear in a word token
     *
     * Arguments: i: the character to check
     *
     * Returns: whether the character is allowed
     *
     */
    public static boolean isAllowed(char i)
    {
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
        return Character.isLetterOrDigit(i) || isPunctuation(i) || i == '\'' || i == '.' || i == '_';
    }

    /**
     * Description: checks whether a character is punctuation that forms a token on its own
     *
     * Arguments: i: the character to check
     *
     * Returns: whether the character is punctuation
     *
     */
    public static boolean isPunctuation(char i)
    {
        // ';' and '"' are absent here because the lexer handles them before this check.
        return i == '$' || i == '@' || i == '%' || i == '+' || i == '-' || i == '*' || i == '/' || i == '(' || i == ')' || i == '<' || i == '>'
                || i == '#' || i == ':' || i == ',';
    }
}
