package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;
import gcpu.backend.hardware.GCPU;

import java.util.ArrayList;
import java.util.List;

public class RecursiveParser {
    /**
     * Each matcher that returns true must consume at least one token, or this loop never ends.
     */
    public static ParseList parse(TokenList tokenList) throws AssemblerException {
        List<Parseable> tree = new ArrayList<>();
        while (tokenList.hasToken()) {
            boolean isMatched = false;
            for (Parseable o : Grammar.operators) {
                if (o.matches(tokenList, tree)) {
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                // The first token no operator accepts aborts the whole line.
                throw new AssemblerException("Could not parse: " + tokenList.getToken().content, tokenList.getToken());
            }
        }
        return new ParseList(tree);
    }

    /**
     * Decides whether doParseNumericExpression can take the current operator; a closing
     * parenthesis, Pound, Colon or an unknown identifier ends the expression.
     */
    private static boolean isNumeric(Assembler assembler, ParseList parseList) {
        // Are we a parenthetical expr?
        if (parseList.getOperator() instanceof Parenthetical) {
            Parenthetical p = (Parenthetical) parseList.getOperator();
            if (p.isOpen()) {
                return true;
            }
        }

        if (parseList.getOperator() instanceof MultiOP) {
            return true;
        }

        // Are we a constant?
        if (parseList.getOperator() instanceof Constant) {
            return true;
        }

        // Are we a binary op?
        if (parseList.getOperator() instanceof BinaryOP) {
            return true;
        }

        if (parseList.getOperator() instanceof Comma) {
            return true;
        }

        // Are we a label or equate or cpu register?
        if (parseList.getOperator() instanceof Identifier) {
            Identifier ident = (Identifier)parseList.getOperator();
            // Are we a numeric variablE?
            if (assembler.isNumericVariable(ident)) {
                return true;
            }
            // Are we a cpu register?
            if (ident.getName().equalsIgnoreCase("X") || ident.getName().equalsIgnoreCase("Y") || ident.getName().equalsIgnoreCase("A") || ident.getName().equalsIgnoreCase("B") || ident.getName().equalsIgnoreCase("PC")) {
                return true;
            }
        } else if (parseList.getOperator() instanceof String) {
            return true;
        }

        return false;
    }

    /**
     * Consumes one operator, or a whole balanced parenthetical group, and appends it to outList. A
     * negative pc means PC reads the CPU's program counter.
     */
    private static void doParseNumericExpression(Assembler assembler, ParseList parseList, Expression outList, GCPU cpu, int pc) throws AssemblerException{

        // Are we a parenthetical expr?
        if (parseList.getOperator() instanceof Parenthetical) {
            Parenthetical p = (Parenthetical) parseList.getOperator();
            if (p.isOpen()) {
                // Advance through the perentheical expr matching parenthesis
                Expression newOut = new Expression();

                // Make sure we copy the tokes to the source
                newOut.tokenSource.addAll(parseList.getOperator().getTokenSource());

                List<Parseable> list = new ArrayList<>();
                parseList.advance();
                // Starts at 1 for the "(" just skipped: in "((1)+2)" depth goes 1, 2, 1, 0, and
                // the inner "(1)" is collected for recursion.
                int depth = 1;
                while (parseList.hasOperators()) {
                    if (parseList.getOperator() instanceof Parenthetical && ((Parenthetical)parseList.getOperator()).isOpen()) {
                        depth++;
                    }
                    else if (parseList.getOperator() instanceof Parenthetical && !((Parenthetical)parseList.getOperator()).isOpen()) {
                        depth--;
                    }

                    // The closing parenthesis goes into the token source but not into the inner
                    // list.
                    if (depth == 0) {
                        newOut.tokenSource.addAll(parseList.getOperator().getTokenSource());
                        parseList.advance(); // skip the )
                        break;
                    }
                    list.add(parseList.getOperator());
                    parseList.advance();
                }

                if (depth == 0) {
                    if (list.size() != 0) {
                        // Parse the parenthetical expression, if a syntax error occurs, this will recurse back up
                        ParseList recurseParseList = new ParseList(list);
                        // The adjusted pc is handed on, so PC reads the same inside parentheses.
                        parseNumericExpression(assembler, recurseParseList, newOut, cpu, pc);
                        // Leftover operators mean something inside was rejected by isNumeric.
                        if (recurseParseList.hasOperators()) {
                            List<Token> l = new ArrayList<>();
                            for (Parseable p2 : list) {
                                l.addAll(p2.tokenSourceList);
                            }
                            throw new AssemblerException("Could not parse inside of parenthetical expression", l);
                        }
                        // The whole parenthetical becomes one nested operand of the outer
                        // expression.
                        outList.add(newOut);
                    }
                    else {
                        // Empty "()" is rejected.
                        throw new AssemblerException("Expected: expression", newOut.getTokenSource());
                    }
                }
                else {
                    List<Token> list2 = new ArrayList<>(newOut.tokenSource);
                    for (Parseable p2 : list) {
                        list2.addAll(p2.tokenSourceList);
                    }
                    throw new AssemblerException("Unclosed (", list2);
                }
            }
        }

        // Are we a binary op?
        else if (parseList.getOperator() instanceof MultiOP) {
            outList.add((MultiOP)parseList.getOperator());
            outList.tokenSource.addAll(parseList.getOperator().getTokenSource());
            parseList.advance();
        }
        else if (parseList.getOperator() instanceof Constant) {
            outList.add((Constant)parseList.getOperator());
            outList.tokenSource.addAll(parseList.getOperator().getTokenSource());
            parseList.advance();
        }

        // Are we a binary op?
        else if (parseList.getOperator() instanceof BinaryOP) {
            outList.add((BinaryOP)parseList.getOperator());
            outList.tokenSource.addAll(parseList.getOperator().getTokenSource());
            parseList.advance();
        }

        // Are we a comma?
        else if (parseList.getOperator() instanceof Comma) {
            // Is there an expression that we can root the comma to?
            if (!outList.hasPrevious()) {
                throw new AssemblerException("Expected: expression before " + parseList.getOperator().tokenSourceList.get(0).content, parseList.getOperator().tokenSourceList);
            }
            // Is there another expression?
            if (!parseList.hasOperators(2)) {
                throw new AssemblerException("Expected: expression after " + parseList.getOperator().tokenSourceList.get(0).content, parseList.getOperator().tokenSourceList);
            }
            if (!(outList instanceof TopLevelExpression)) {
                throw new AssemblerException("Commas are only allowed in a top level expression", parseList.getOperator().tokenSourceList);
            }
            outList.tokenSource.addAll(parseList.getOperator().getTokenSource());

            // Only a non-empty operator list is pushed as a comma expression; prototype() must
            // return a snapshot, since the list is cleared right after.
            if (outList.operators.size() > 0) {
                Expression e = outList.prototype();
                ((TopLevelExpression)outList).commaExpressions.add(e);
                outList.clear();
            }
            parseList.advance();
        }

        // Are we a label or equate or cpu register?
        else if (parseList.getOperator() instanceof Identifier) {
            Identifier ident = (Identifier)parseList.getOperator();
            // CPU register X?
            if (ident.getName().equalsIgnoreCase("X")) {
                // Register values are read from the CPU at parse time, not at evaluation; A and B
                // are taken unsigned.
                Constant x = new Constant(cpu.getX());
                outList.operators.add(x);
            }

            // CPU register Y?
            else if (ident.getName().equalsIgnoreCase("Y")) {
                Constant y = new Constant(cpu.getY());
                outList.operators.add(y);
            }

            // CPU register A?
            else if (ident.getName().equalsIgnoreCase("A")) {
                Constant a = new Constant(cpu.getA().toUnsignedInt());
                outList.operators.add(a);
            }

            // CPU register B?
            else if (ident.getName().equalsIgnoreCase("B")) {
                Constant b = new Constant(cpu.getB().toUnsignedInt());
                outList.operators.add(b);
            }

            // CPU register PC?
            else if (ident.getName().equalsIgnoreCase("PC")) {
                // Do we want the *actual* PC or the adjusted PC?
                Constant pc2;
                // Negative pc means no adjusted value was supplied.
                if (pc < 0) {
                    pc2 = new Constant(cpu.getProgramCounter());
                }
                else {
                    pc2 = new Constant(pc);
                }
                outList.operators.add(pc2);
            }

            // We must be a Label or Equate
            else {
                Expression expr = assembler.getEquateOrLabel((Identifier)parseList.getOperator());
                // Because we are copying the expression, we should erase the token data.
                expr.clearTokens();

                // Labels and equates are allowed to have top level expressions
                if (expr instanceof TopLevelExpression) {
                    // If there are no comma expressions, just append the expression
                    if (((TopLevelExpression) expr).commaExpressions.size() == 0) {
                        // Without commas the label's expression becomes a single nested operand.
                        outList.operators.add(expr.prototype());
                    }
                    // A top level expression cannot be merged into a plain expression
                    else if (!(outList instanceof TopLevelExpression)) {
                        throw new AssemblerException("Cannot merge top level expression into non top level expression", expr.getTokenSource());
                    }
                    // Handle merging of expressions with comma expression
                    else {
                        // Both sides are flattened into comma expressions, then the label's
                        // comma expressions are appended after the ones already parsed.

                        // Store away whatever is in the label for now
                        if (expr.operators.size() > 0) {
                            // Worked merge: "1,L" with L = "2,3" has outList holding [1] and L
                            // holding [2] plus operators [3]. After flushing, the result is comma
                            // expressions [1, 2, 3] with no pending operators.
                            Expression e = expr.prototype();
                            ((TopLevelExpression) expr).commaExpressions.add(e);
                            expr.operators.clear();
                        }
                        // Store away whatever we've parsed already for now
                        if (outList.operators.size() > 0) {
                            // This mutates the expression returned by getEquateOrLabel, moving its
                            // operators into its own comma list.
                            Expression e = outList.prototype();
                            ((TopLevelExpression) outList).commaExpressions.add(e);
                            outList.operators.clear();
                        }

                        // Merge the comma expressions
                        ((TopLevelExpression) outList).commaExpressions.addAll(((TopLevelExpression) expr).commaExpressions);
                    }
                }
                else {
                    // A plain expression is nested as one operand.
                    outList.add(expr);
                }
            }
            // The identifier's tokens are recorded whichever branch above ran.
            outList.tokenSource.addAll(parseList.getOperator().getTokenSource());
            parseList.advance();

        }
        // Are we a string?
        else if (parseList.getOperator() instanceof String) {
            if (!(outList instanceof TopLevelExpression)) {
                throw new AssemblerException("Strings are only allowed in a top level expression", parseList.getOperator().tokenSourceList);
            }
            // Anything parsed before the string is flushed first, so it stays ahead of the
            // characters.
            if (outList.operators.size() > 0) {
                Expression e = outList.prototype();
                ((TopLevelExpression) outList).commaExpressions.add(e);
                outList.clear();
            }

            // Each character between the quotes becomes its own comma expression
            for (int i = 1; i<parseList.getOperator().tokenSourceList.get(0).content.length()-1; i++) {
                Expression expr = new Expression();
                Constant c = new Constant(parseList.getOperator().tokenSourceList.get(0).content.charAt(i));
                c.tokenSourceList.addAll(parseList.getOperator().getTokenSource());
                expr.add(c);
                ((TopLevelExpression) outList).commaExpressions.add(expr);
            }
            outList.tokenSource.addAll(parseList.getOperator().getTokenSource());
            parseList.advance();
        }
    }

    /**
     * Stops at the end or at the first operator isNumeric rejects, leaving it unconsumed; callers
     * check for leftovers.
     */
    public static boolean parseNumericExpression(Assembler assembler, ParseList parseList, Expression outList, GCPU cpu, int pc) throws AssemblerException {
        while (parseList.hasOperators() && isNumeric(assembler, parseList)) {
            doParseNumericExpression(assembler, parseList, outList, cpu, pc);
        }
        return outList.hasPrevious();
    }

    public static boolean parseNumericExpression(Assembler assembler, ParseList parseList, Expression outList, GCPU cpu) throws AssemblerException {
        return parseNumericExpression(assembler, parseList, outList, cpu, -1);
    }

    /**
     * Null when nothing numeric was parsed.
     */
    public static TopLevelExpression parseNumericExpression(Assembler assembler, ParseList parseList, GCPU cpu) throws AssemblerException {
        TopLevelExpression root = new TopLevelExpression();
        if (parseNumericExpression(assembler, parseList, root, cpu)) {
            return root;
        }
        return null;
    }

    public static boolean isConnector(ParseList parseList) {
        if (parseList.getOperator() instanceof BinaryOP) {
            return true;
        }

        if (parseList.getOperator() instanceof MultiOP) {
            return true;
        }

        if (parseList.getOperator() instanceof Comma) {
            return true;
        }

        return false;
    }

    /**
     * Consumes one operand into ops. For "(" it consumes up to the matching ")"; if none is found
     * it returns false with those operators already consumed.
     */
    public static boolean isNibble(List<Parseable> ops, ParseList parseList) {
        // Are we a parenthetical expr?
        if (parseList.getOperator() instanceof Parenthetical) {
            // Scan over until we find a closing parenthesis to balance them out
            int depth = 0;
            while (parseList.hasOperators()) {
                if (parseList.getOperator() instanceof Parenthetical && ((Parenthetical)parseList.getOperator()).isOpen()) {
                    depth++;
                    ops.add(parseList.getOperator());
                    parseList.advance();
                }
                else if (parseList.getOperator() instanceof Parenthetical && !((Parenthetical)parseList.getOperator()).isOpen()) {
                    depth--;
                    ops.add(parseList.getOperator());
                    parseList.advance();
                }
                else {
                    ops.add(parseList.getOperator());
                    parseList.advance();
                }

                // Checked after each step, so only the ")" matching the first "(" brings depth
                // back to 0.
                if (depth == 0) {
                    return true;
                }
            }
            return false;
        }
        // Constants are allowed
        if (parseList.getOperator() instanceof Constant) {
            ops.add(parseList.getOperator());
            parseList.advance();
            return true;
        }

        // Labels, equates and CPU registers are allowed
        if (parseList.getOperator() instanceof Identifier && !(parseList.getOperator() instanceof Keyword)) {
            ops.add(parseList.getOperator());
            parseList.advance();
            return true;
        }

        // Strings are allowed
        if (parseList.getOperator() instanceof String) {
            ops.add(parseList.getOperator());
            parseList.advance();
            return true;
        }
        return false;
    }

    public static boolean isExpressionNibble(ParseList parseList, List<Parseable> ops) {
        // A unary minus needs something after it; if no nibble follows, the minus is removed and
        // the pointer backs up one.
        if (parseList.hasOperators(2)) {
            if (parseList.getOperator() instanceof MultiOP) {
                Parseable p = parseList.getOperator();
                ops.add(p);
                parseList.advance();
                if (isNibble(ops, parseList)) {
                    return true;
                }
                ops.remove(p);
                parseList.advance(-1);
            }
        }

        return isNibble(ops, parseList);
    }

    /**
     * Carves the longest prefix fitting the grammar below out of parseList, leaving the pointer
     * just after it; "5 + L ," followed by a keyword yields "5 + L ,".
     */
    public static ParseList contextFreeExpression(Assembler assembler, ParseList parseList) {
        // <OPERAND> -> <NIBBLE> | <NIBBLE> <CONNECTOR> <OPERAND>
        // <NIBBLE> -> <PARENTHETICAL> | <CONSTANT> | <STRING> |
        // <LABEL>|<EQUATE>|<REGISTER> | '-' <NIBBLE>

        // Holding list
        List<Parseable> ops = new ArrayList<>();

        // Find the longest folding that we can.
        if (isExpressionNibble(parseList, ops)) {
            // As long as a nibble follows a connector, this is a valid expression
            while (parseList.hasOperators() && isConnector(parseList)) {
                ops.add(parseList.getOperator());
                parseList.advance();
                if (!parseList.hasOperators() || !isExpressionNibble(parseList, ops)) {
                    break;
                }
            }
        }
        return new ParseList(ops);
    }
}
