package gcpu.backend.assembler;

import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to parse Intel Format .mif files into Java - contains RAM and ROM data
 */
public class Mif {

    // Contains mapping from machine code to source code via addresses
    private MifMap mifMap;

    // Holds the header string extracted from the file, if any
    private String header = "";

    /**
     * Get whether the provided character is a punctuation character (used a token separators)
     * 
     * @param c - the input character
     * @return True if one of [ ] : . ; = -, false otherwise
     */
    protected static boolean isPunctuation(char c) {
        // '-' is a token only when the next character is not also '-', since "--" starts a line
        // comment. A lone '-' is the sign of a data value. Two '.' tokens form the ".." of an
        // address range.
        return c == '[' || c == ']' || c == ':' || c == '.' || c == ';' || c == '=' || c == '-';
    }

    /**
     * Helpful function to assert that there are available tokens
     * 
     * @param fileNo - index of file to match return exception value
     * @param tl     - current list of tokens being parsed
     * @throws MifAssemblerException - if no tokens remain
     */
    public static void assertHasToken(int fileNo, TokenList tl) throws MifAssemblerException {
        if (!tl.hasToken()) {
            // Points the error at the last consumed token when there is one. With an empty token
            // list the pointer is 0, so the error carries no source.
            if (tl.getTokenPtr() - 1 >= 0 && tl.getTokenPtr() - 1 < tl.getTokenList().size()) {
                throw new MifAssemblerException(fileNo, "Unexpected end of MIF file", tl.getToken(-1));
            } else {
                throw new MifAssemblerException(fileNo, "Unexpected end of MIF file", new ArrayList<>());
            }
        }
    }

    /**
     * Helpful function to assert that current token is a particular value
     * 
     * @param fileNo - index of file to match return exception value
     * @param match  - string to match
     * @param tl     - current list of tokens being parsed
     * @throws MifAssemblerException - if no token remains or the current token does not match
     */
    public static void assertMifToken(int fileNo, String match, TokenList tl) throws MifAssemblerException {
        assertHasToken(fileNo, tl);

        if (!tl.getToken().content.equals(match)) {
            throw new MifAssemblerException(fileNo, "Expected: '" + match + "'; got '" + tl.getToken().content + "'", tl.getToken());
        }

        // Consumes the token only on a match. On failure the pointer stays where it was.
        tl.advance();
    }

    /**
     * Constructor for HDL-convention .mif values
     * 
     * @param romMifContents - string containing contents from ROM mif file
     * @param ramMifContents - string containing contents from RAM mif file
     * @param gcpu - the gcpu to load into
     * @throws MifAssemblerException - if an exception parsing either file is encountered
     */
    public Mif(String romMifContents, String ramMifContents, GCPU gcpu) throws MifAssemblerException {

        mifMap = new MifMap();

        // If ROM contents were found, use them as ROM initialization values
        if (romMifContents != null) {
            // File number 0 is ROM and 1 is RAM. Both files fill the same MifMap. Addresses in
            // each file are relative, and the region's start is added to them.
            parseMIF(0, gcpu.getRomStart(), gcpu, romMifContents, mifMap);
        }

        // If RAM contents were found, use them as RAM initialization value
        if (ramMifContents != null) {
            parseMIF(1, gcpu.getRamStart(), gcpu, ramMifContents, mifMap);
        }
    }

    /**
     * Get the statement associated with a given address
     * 
     * @param address - address to access
     * @return Parsed statement information (comment, line / column of source code, etc.)
     */
    public List<Token> getStatementTokensAtAddress(int address) {
        return mifMap.getStatementTokensAtAddress(address);
    }

    /**
     * Get the address that maps to a given line / column of assembly
     * 
     * @param fileNo - file to identify - identifies RAM vs. ROM
     * @param lineNo - line to access
     * @return - address-mapped memory location or -1 if no such value exists
     */
    public int getAddressFromToken(int fileNo, int lineNo) {
        return mifMap.getAddressFromToken(fileNo, lineNo);
    }

    /**
     * Parse the contents of a mif file into the GCPU's memory
     * 
     * @param contents - input mif content line-by-line
     * @param gcpu - GCPU to store output values in
     * @throws MifAssemblerException - if any error occurs parsing the input
     */
    public static void parseMIF(int fileNo, int wordOffset, GCPU gcpu, String contents, MifMap mifMap) throws MifAssemblerException {
        // Works in two phases. First the whole text is lexed into tokens with 0-based line and
        // column. Then the header and statements are parsed from that token list.
        int fileContentsPtr = 0;
        ArrayList<Token> lexedTokens = new ArrayList<>();

        String tok = "";

        boolean inLineComment = false;
        boolean inBlockComment = false;

        int tokenStartColNo = -1;

        int curLineNo = 0;
        int curColNo = 0;

        int adjust = 0;

        while (fileContentsPtr < contents.length()) {
            char curChar = contents.charAt(fileContentsPtr);
            boolean popToken = false;
            adjust = 0;
            // Newlines are handled before the comment checks, so line numbers keep counting inside
            // block comments. Column -1 becomes 0 after the increment at the loop end. adjust
            // files a token popped here under the line it ended on, not the new one.
            if (curChar == '\n') {
                inLineComment = false;
                curLineNo += 1;
                curColNo = -1;
                adjust = 1;
                popToken = true;
            }

            // '%' both opens and closes a block comment, so a comment cannot contain '%'.
            if (inBlockComment) {
                if (curChar == '%') {
                    inBlockComment = false;
                }
            }

            else if (inLineComment) {
                // Skip characters until the end of the line
            }

            else if (Character.isWhitespace(curChar)) {
                popToken = true;
            }

            // Pop a single-line comment
            else if (curChar == '-' && fileContentsPtr + 1 < contents.length() && contents.charAt(fileContentsPtr + 1) == '-') {
                // The second '-' is then skipped as part of the comment, so "FF--x" lexes to just
                // "FF".
                popToken = true;
                inLineComment = true;
            }

            // Pop a multi-line comment
            else if (curChar == '%') {
                inBlockComment = true;
                popToken = true;
            }

            else {
                // The pending word is emitted before the punctuation so token order follows the
                // text: "0A;" gives "0A" then ";".
                if (isPunctuation(curChar)) {
                    if (tok.length() > 0) {
                        lexedTokens.add(new Token(curLineNo, tokenStartColNo, tok));
                        tok = "";
                    }
                    lexedTokens.add(new Token(curLineNo, curColNo, String.valueOf(curChar)));
                    tokenStartColNo = -1;
                } else if (Character.isLetterOrDigit(curChar) || curChar == '_') {
                    tok += curChar;
                    if (tokenStartColNo < 0) {
                        tokenStartColNo = curColNo;
                    }
                } else {
                    // Any other character, such as '#' or '+', stops lexing with an error that
                    // points at that character.
                    ArrayList<Token> toks = new ArrayList<Token>();
                    toks.add(new Token(curLineNo, curColNo, String.valueOf(curChar)));
                    throw new MifAssemblerException(fileNo, "Could not lex: '" + curChar + "'", toks);
                }
            }

            // Note - valid to go from block comment to token without putting
            // in current token
            if ((popToken && tok.length() > 0)) {
                lexedTokens.add(new Token(curLineNo - adjust, tokenStartColNo, tok));
                tok = "";
                tokenStartColNo = -1;
            }

            ++fileContentsPtr;
            ++curColNo;
        }

        // Add final token
        if (tok.length() > 0) {
            // Catches a last word when the text does not end in a separator.
            lexedTokens.add(new Token(curLineNo - adjust, tokenStartColNo, tok));
        }

        TokenList tl = new TokenList(lexedTokens);

        // Match DEPTH = [0-9]+;
        int depth;
        // Header keywords must appear in exactly this order and are case-sensitive.
        assertMifToken(fileNo, "DEPTH", tl);
        assertMifToken(fileNo, "=", tl);
        assertHasToken(fileNo, tl);
        try {
            // DEPTH is always read as decimal because no radix is known yet. It becomes the
            // exclusive upper bound of every address in the file.
            depth = Integer.parseInt(tl.getToken().content);
        } catch (NumberFormatException nfe) {
            throw new MifAssemblerException(fileNo, "Expected: integer", tl.getToken());
        }
        tl.advance();
        assertMifToken(fileNo, ";", tl);

        // Match WIDTH = 8;
        int width;
        assertMifToken(fileNo, "WIDTH", tl);
        assertMifToken(fileNo, "=", tl);
        assertHasToken(fileNo, tl);
        try {
            width = Integer.parseInt(tl.getToken().content);
        } catch (NumberFormatException nfe) {
            throw new MifAssemblerException(fileNo, "Expected: integer", tl.getToken());
        }
        // Must stay 8 to match the 8-bit value range enforced in parseData.
        if (width != 8) {
            throw new MifAssemblerException(fileNo, "GCPU simulator expects WIDTH of 8", tl.getToken());
        }
        tl.advance();
        assertMifToken(fileNo, ";", tl);

        // Match ADDRESS_RADIX = (HEX | DEC | BIN | UNS)
        int addressBase;
        assertMifToken(fileNo, "ADDRESS_RADIX", tl);
        assertMifToken(fileNo, "=", tl);
        assertHasToken(fileNo, tl);
        if (tl.getToken().content.equals("HEX")) {
            addressBase = 16;
        } else if (tl.getToken().content.equals("BIN")) {
            addressBase = 2;
        } else if (tl.getToken().content.equals("DEC")) {
            addressBase = 10;
        } else if (tl.getToken().content.equals("UNS")) {
            // For addresses UNS and DEC are the same. Only DATA_RADIX records the unsigned flag.
            addressBase = 10;
        } else {
            throw new MifAssemblerException(fileNo, "Expected: HEX, BIN, DEC, or UNS", tl.getToken());
        }
        tl.advance();
        assertMifToken(fileNo, ";", tl);

        // DATA_RADIX = (HEX | DEC | BIN | UNS)
        int dataBase;
        boolean unsigned = false;
        assertMifToken(fileNo, "DATA_RADIX", tl);
        assertMifToken(fileNo, "=", tl);
        assertHasToken(fileNo, tl);
        if (tl.getToken().content.equals("HEX")) {
            dataBase = 16;
        } else if (tl.getToken().content.equals("BIN")) {
            dataBase = 2;
        } else if (tl.getToken().content.equals("DEC")) {
            dataBase = 10;
        } else if (tl.getToken().content.equals("UNS")) {
            dataBase = 10;
            unsigned = true;
        } else {
            throw new MifAssemblerException(fileNo, "Expected: HEX, BIN, DEC, or UNS", tl.getToken());
        }
        tl.advance();
        assertMifToken(fileNo, ";", tl);

        // CONTENT\nBEGIN
        assertMifToken(fileNo, "CONTENT", tl);
        assertMifToken(fileNo, "BEGIN", tl);
        // At least one token must follow BEGIN, even when the body is empty.
        assertHasToken(fileNo, tl);

        // [\n ]*([^\n ]* :[^\n]* \n)
        while (tl.hasToken() && !tl.getToken().content.equals("END")) {
            parseStatement(fileNo, wordOffset, depth, addressBase, dataBase, tl, unsigned, gcpu, mifMap);
        }

        // Should always end with this
        assertMifToken(fileNo, "END", tl);
    }

    /**
     * Parse address from a list of statement tokens
     * 
     * @param fileNo  - index of file to report exceptions
     * @param tl      - list of tokens to parse
     * @param addrEnd - end range of addresses to map to
     * @return the address parsed
     * @throws MifAssemblerException - if any exception is encountered parsing the input
     */
    public static int parseAddress(int fileNo, TokenList tl, int base, int addrEnd) throws MifAssemblerException {
        assertHasToken(fileNo, tl);
        int address;
        try {
            // Addresses are relative to the file and must lie in [0, addrEnd). For example, HEX
            // "1F" gives 31, which is valid when DEPTH is at least 32.
            address = Integer.parseInt(tl.getToken().content, base);
        } catch (NumberFormatException nfe) {
            throw new MifAssemblerException(fileNo, "Expected: integer with base " + base, tl.getToken());
        }
        if (address < 0 || address >= addrEnd) {
            throw new MifAssemblerException(fileNo, "Address provided exceeds memory scope", tl.getToken());
        }
        tl.advance();
        return address;
    }

    /**
     * Parse data value from a list of statement tokens
     * 
     * @param fileNo   - index of file to report exceptions
     * @param tl       - list of tokens to parse
     * @param base     - base to read in data
     * @param unsigned - whether datatype uses UNS or two's complement
     * @return the data parsed
     * @throws MifAssemblerException - if any exception is encountered parsing the input
     */
    public static int parseData(int fileNo, TokenList tl, int base, boolean unsigned) throws MifAssemblerException {
        assertHasToken(fileNo, tl);
        int dataVal;
        try {
            int sign = 1;
            // The lexer makes '-' its own token, so a negative value arrives as two tokens: '-'
            // and then the digits.
            if (tl.getToken().content.equals("-")) {
                tl.advance();
                assertHasToken(fileNo, tl);
                sign = -1;
            }
            dataVal = sign * Integer.parseInt(tl.getToken().content, base);
        } catch (NumberFormatException nfe) {
            throw new MifAssemblerException(fileNo, "Expected: integer with base " + base, tl.getToken());
        }

        if (dataVal < 0 && unsigned) {
            throw new MifAssemblerException(fileNo, "Got integer less than zero, but UNS base used", tl.getToken());
        }

        // Accepts -128 through 255 so that both signed and unsigned 8-bit forms fit. For example,
        // HEX "-80" is -128 and "FF" is 255, while "100" (256) is rejected. The 0.005 guards the
        // double-to-int cast against a power of two computed just below the integer.
        if (dataVal >= (int) (0.005 + Math.pow(2, 8)) || dataVal < (int) (-0.005 - Math.pow(2, 7))) {
            throw new MifAssemblerException(fileNo, "Data value " + dataVal + " takes more than 8 bits to store", tl.getToken());
        }

        // Advances only after every check, so errors point at the value token.
        tl.advance();
        return dataVal;
    }

    /**
     * Helpful function to parse a tokenized statement
     * 
     * @param tl - list of tokens to parse
     * @throws MifAssemblerException - if any error occurs parsing the input
     */
    public static void parseStatement(int fileNo, int wordOffset, int depth, int addressBase, int dataBase, TokenList tl, boolean unsigned, GCPU gcpu, MifMap mifMap)
                throws MifAssemblerException {

        // Start of the statement, kept so its source tokens can be recorded for address lookups.
        int startIndex = tl.getTokenPtr();
        List<Integer> expandedAddresses = null;
        Interval intervalAddresses = null;

        // There are two forms. "[a..b] : v...;" fills an inclusive range. "a : v...;" writes its
        // values to consecutive addresses starting at a.
        if (tl.getToken().content.equals("[")) {
            assertMifToken(fileNo, "[", tl);
            int startAddress = parseAddress(fileNo, tl, addressBase, depth);
            assertMifToken(fileNo, ".", tl);
            assertMifToken(fileNo, ".", tl);
            int endAddress = parseAddress(fileNo, tl, addressBase, depth);
            // Equal ends are allowed and cover a single address.
            if (endAddress < startAddress) {
                throw new MifAssemblerException(fileNo, "End Address must be greater than start address", tl.getToken());
            }
            assertMifToken(fileNo, "]", tl);
            assertMifToken(fileNo, ":", tl);

            List<Integer> datas = new ArrayList<Integer>();
            boolean sawData = false;
            boolean sawNonzeroData = false;
            while (tl.hasToken() && !tl.getToken().content.equals(";")) {
                sawData = true;
                int data = parseData(fileNo, tl, dataBase, unsigned);
                datas.add(data);
                // Values equal to the default are never stored. A range holding only defaults
                // therefore writes nothing but is still mapped to its source.
                if (data != gcpu.getDefaultMemoryValue()) {
                    sawNonzeroData = true;
                }
            }

            if (!sawData) {
                throw new MifAssemblerException(fileNo, "Exoected: integer", tl.getToken());
            }

            // The interval is in absolute word addresses, matching the per-address keys of the
            // other form.
            intervalAddresses = new Interval(wordOffset + startAddress, wordOffset + endAddress);

            // Only non-default values need to be stored
            if (sawNonzeroData) {
                // Iterate over all addresses in interval
                for (int address = startAddress; address <= endAddress; address++) {

                    int data = datas.get((address - startAddress) % datas.size());
                    if (data != gcpu.getDefaultMemoryValue()) {
                        try {
                            gcpu.store(address + wordOffset, new Data(data, List.of(tl.getToken())));
                        } catch (AssemblerException ae) {
                            // Store errors are rewrapped with the file number so callers can tell
                            // ROM from RAM.
                            throw new MifAssemblerException(fileNo, ae);
                        }
                    }
                }
            }
        }

        else {
            expandedAddresses = new ArrayList<Integer>();
            int lowestAddress = parseAddress(fileNo, tl, addressBase, depth);
            assertMifToken(fileNo, ":", tl);
            int dataIndex = 0;
            while (tl.hasToken() && !tl.getToken().content.equals(";")) {
                int data = parseData(fileNo, tl, dataBase, unsigned);
                try {
                    gcpu.store(lowestAddress + dataIndex + wordOffset, new Data(data, List.of(tl.getToken())));
                } catch (AssemblerException ae) {
                    throw new MifAssemblerException(fileNo, ae);
                }

                // In this form each value is mapped by its own address. A range adds one interval
                // entry rather than one entry per address.
                expandedAddresses.add(lowestAddress + dataIndex + wordOffset);
                dataIndex += 1;
            }

            // A statement with an address but no values is rejected.
            if (dataIndex == 0) {
                throw new MifAssemblerException(fileNo, "Exoected: integer", tl.getToken());
            }
        }

        // Every statement must end with ';'.
        assertMifToken(fileNo, ";", tl);

        // Covers the whole statement, including the closing ';'.
        List<Token> statementTokenSublist = tl.getSublist(startIndex, tl.getTokenPtr());

        // Map each address (or the whole interval) to the statement's source tokens
        if (expandedAddresses != null) {
            for (Integer address : expandedAddresses) {
                mifMap.put(address, new MappableMifRegion(fileNo, statementTokenSublist));
            }
        }

        else if (intervalAddresses != null) {
            mifMap.putInterval(intervalAddresses, new MappableMifRegion(fileNo, statementTokenSublist));
        }
    }

    /**
     * Sets the input header
     * 
     * @param header - string (without %...% markers) describing mif file
     */
    public Mif(String header) {
        // This constructor is used for generate and parses nothing. The header is written back as
        // a '%' block comment.
        this.header = header;
    }

    /**
     * Gets the header
     * 
     * @return string header without % markers
     */
    public String getHeader() {
        // A '%' inside the header would close its block comment early when written out, so it is
        // removed.
        return header.replace("%", "");
    }

    /**
     * Helpful utility function to format a value in hex with a given width
     * 
     * @param val   - value to convert to string
     * @param width - number of characters to print
     * @return hex string formatted value
     */
    private static String appendHexString(int val, int width) {
        // Produces lowercase digits, zero-padded on the left and never truncated. For example,
        // (10, 4) gives "000a". A negative value yields eight digits of two's complement.
        String hexString = Integer.toHexString(val);
        while (hexString.length() < width) {
            hexString = '0' + hexString;
        }
        return hexString;
    }

    /**
     * Helpful utility function to print a range of contiguous addresses with the same value
     * 
     * @param sb    - buffer to write to
     * @param start - first address to map value
     * @param end   - last address to map value to (inclusive)
     * @param addrWidth - number of hex characters to write for address
     * @param value - value to write
     */
    private static void writeRegion(StringBuilder sb, int start, int end, int addrWidth, int value) {
        // For example, start 4, end 7, width 2 and value 0 write "[04..07]\t:\t00;". This is the
        // range form that parseStatement reads back.
        sb.append("[");
        sb.append(appendHexString(start, addrWidth));
        sb.append("..");
        sb.append(appendHexString(end, addrWidth));
        sb.append("]");
        sb.append("\t:\t");
        sb.append(appendHexString(value, 2));
        sb.append(";\n\n");
    }
    
    /**
     * Helpful function to compute the hex-width required of addresses
     * @param start - first address
     * @param end - last address (inclusive)
     * @return required number of hex characters to represent the addresses
     */
    public static int getAddressWidth(int start, int end) {
        // Digits = ceil(log2(count) / 4 + 0.005). For 0..255, count is 256 and log2 is 8, so 8/4 =
        // 2 plus 0.005 rounds up to 3 digits. For 0..14, a count of 15 gives 1 digit.
        return (int) Math.ceil(0.005 + Math.log(end - start + 1) / Math.log(2) / 4);
    }

    /**
     * Helpful function to generate a string representation in mif format that can be consumed by Intel HDL flow
     * @param gcpu - GCPU handle to read memory and comments from - WARNING: this only works for gcpus with WIDTH <= 8, 
     *               as required by the specifications
     * @param assembler - assembler handle to read comments from
     * @param startAddress - starting address of memory
     * @param stopAddress - ending address of address in mif
     */
    public String generate(GCPU gcpu, Assembler assembler, int startAddress, int stopAddress) {
        StringBuilder sb = new StringBuilder();

        if (getHeader().length() > 0) {
            sb.append("% ");
            sb.append(getHeader()); sb.append(" % \n");
        }

        // DEPTH includes stopAddress, so 0..255 gives 256.
        sb.append("DEPTH = " + (1 + (stopAddress - startAddress)) + ";\n");
        sb.append("WIDTH = 8;\n");
        sb.append("ADDRESS_RADIX = HEX;\n");
        sb.append("DATA_RADIX = HEX;\n");

        sb.append("CONTENT\n");
        sb.append("BEGIN\n\n");

        // blockStarted marks a run of unset addresses waiting to be written as one range.
        // statementLength counts down the words left in the current commented statement.
        boolean blockStarted = false;
        int statementLength = -1;
        int blockStart = startAddress;

        int addrWidth = getAddressWidth(startAddress, stopAddress);

        int i = 0;
        // i is declared outside the loop so the final range can use i - 1, the last offset.
        for (i = 0; i <= stopAddress - startAddress; i++) {
            int address = startAddress + i;

            // Set addresses are written one per line. Runs of unset addresses collapse into one
            // range holding the default value.
            if (gcpu.checkIfValueInMemory(address)) {
                if (blockStarted) {
                    writeRegion(sb, blockStart, i - 1, addrWidth, gcpu.getDefaultMemoryValue());
                    blockStarted = false;
                }

                // The addresses written are offsets from startAddress, which matches parseMIF
                // adding the region start back.
                sb.append(appendHexString(i, addrWidth));
                sb.append("\t\t:\t");
                sb.append(gcpu.load(address).toHexString());
                sb.append(";");

                // Comments follow "--" so parseMIF skips them as line comments.
                if (assembler.containsComment(address)) {
                    sb.append("\t-- ");
                    sb.append(assembler.generateComment(address));
                    // The count is set from the statement and decremented per word written. For
                    // example, 3 becomes 2, 1, then 0 over three words, and reaching 0 adds a
                    // blank line. Starting from -1 it only goes further negative.
                    statementLength = assembler.getCommentLength(address);
                }
                sb.append("\n");

                statementLength -= 1;
                if (statementLength == 0) {
                    sb.append("\n");
                }
            } else {
                if (!blockStarted) {
                    blockStart = i;
                }
                blockStarted = true;
            }
        }

        // Write final data range if necessary
        if (blockStarted) {
            writeRegion(sb, blockStart, i - 1, addrWidth, gcpu.getDefaultMemoryValue());
        }

        sb.append("\nEND");
        return sb.toString();

    }
}
