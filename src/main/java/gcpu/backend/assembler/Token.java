package gcpu.backend.assembler;

/**
 * Small utility class to hold tokenized source data together with its position in the source file
 */
public class Token implements Comparable<Token> {

    // Line number of source in original file
    public int lineNo;

    // Column number of source in original file
    public int colNo;

    // Token content
    public String content;

    /**
     * Constructor to initialize members
     *
     * @param lineNo  - line in original file
     * @param colNo   - column in original file
     * @param content - content of the token
     */
    public Token(int lineNo, int colNo, String content) {
        this.lineNo = lineNo;
        this.colNo = colNo;
        this.content = content;
    }

    /**
     * Helpful comparison method
     * @param other - token to compare against
     * @return True if they are the same, False o/w
     */
    public boolean equals(Token other) {
        // This overloads rather than overrides equals(Object). Collections and Object-typed calls
        // therefore still compare by identity, and hashCode is unchanged.
        return other.lineNo == this.lineNo && other.colNo == this.colNo && other.content.equals(this.content);
    }

    /**
     * Get whether token was a decimal numeric
     * 
     * @param allowHex - whether to see if the integer is a numeric or a hex digit
     * @return True if a sequence of digits and false o/w
     */
    public boolean isNumeric(boolean allowHex) {
        // Empty content counts as numeric. With allowHex, a-f are accepted in either case.
        for (char c : content.toCharArray()) {
            if (!Character.isDigit(c)) {
                if (allowHex) {
                    if (!(Character.toLowerCase(c) == 'a' || Character.toLowerCase(c) == 'b' || Character.toLowerCase(c) == 'c' || Character.toLowerCase(c) == 'd'
                                || Character.toLowerCase(c) == 'e' || Character.toLowerCase(c) == 'f')) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int compareTo(Token other) {
        // Orders tokens by line, then by column, which is source order.
        if (lineNo == other.lineNo) {
            return colNo - other.colNo;
        }
        return lineNo - other.lineNo;
    }

}
