package gcpu.backend.assembler;

import gcpu.backend.grammar.Computable;
import gcpu.backend.grammar.Constant;
import gcpu.backend.grammar.Expression;
import gcpu.backend.grammar.Grammar;
import gcpu.backend.grammar.Identifier;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.StatementList;
import gcpu.backend.hardware.GCPU;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class description: This class holds the resources to allow our calls of assemble() to statements to process any assembly information and store it for later use
 *
 */

public class Assembler {

    /**
     * Keys are always stored lowercased, so equate and label lookups ignore case; the TreeMap
     * keeps them in sorted order.
     */
    private Map<String, Expression> equateMap;      //All equates
    private Map<String, Constant> labelMap;         //All labels
    /**
     * Each Interval is inclusive at both ends. Intervals are never merged, and this list may hold
     * overlapping ones, because addReservedRegion does not check for overlap.
     */
    private List<Interval> reservedAddresses;       //For ORG statements
    private CommentClass comments;                  //For a list of statements and the RDT
    /**
     * Starts at 0 (the Java default) until setAssemblyAddress is called.
     */
    private int assemblyAddress;                    //The assembler program counter--- used to keep track of where we are

    /**
     * Description: Constructor
     *
     * Arguments: N/A
     *
     * Returns: N/A
     *
     */
    public Assembler()
    {
        this.equateMap = new TreeMap<>();

        this.labelMap = new TreeMap<>();

        this.reservedAddresses = new ArrayList<>();

        this.comments = new CommentClass();
    }

    //checks if there are any conflicting memory regions
    /**
     * Description: This method checks if the given representation is currently conflicting with any already represented interval. returns
     *              true if there is a conflict
     *
     * Arguments: start: the low point of the interval
     *            end: the high point of the interval
     *
     * Returns: True if there is a conflict
     *
     */
    public boolean checkIfReigionConflicts(int start, int end)
    {
        for(Interval interval : reservedAddresses)
        {
            // The first test catches a new range that covers either endpoint of an existing one.
            // The second catches a new range lying wholly inside one. With an existing [10,20],
            // [5,12] hits the low end, [15,25] hits the high end and [12,14] lies inside. Bounds
            // are inclusive, so [20,30] also conflicts.
            if((start <= interval.low && end >= interval.low) || (start <= interval.high && end >= interval.high))
                return true;
            if(start >= interval.low && end <= interval.high)
                return true;
        }
        return false;
    }

    //simply adds a reigion
    /**
     * Description: adds a region to the list of currently identified address ranges
     *
     * Arguments: start: the low point of the interval
     *
     * end: the high point of the interval
     *
     * Returns:
      *
     */
    public void addReservedRegion(int start, int end)
    {
        // No conflict check happens here; checkIfReigionConflicts must be called separately.
        reservedAddresses.add(new Interval(start, end));
    }

    //check if we're not allowed to use a certain address
    /**
     * Description: returns true of the given address lies in a region that is currently not permitted to alter
     *
     * Arguments: address: the address to check
     *
     * Returns: whether the address is currently inside a restricted region
     *
     */
    public boolean checkMemoryReserved(int address)
    {
        for(Interval interval : reservedAddresses)
        {
            // Inclusive on both ends, matching checkIfReigionConflicts.
            if(address >= interval.low && address <= interval.high)
                return true;
        }
        return false;
    }

    //does the equate table contain the keyword specified
    /**
     * Description: This is an interface method to check if the (private) equate map contains a given key
     *
     * Arguments: name: The item to check for
     *
     * Returns: Whether the item is found
     *
     */
    public boolean containsEquateKey(String name)
    {
        // Lowercased here, so callers may pass a name in any case.
        return equateMap.containsKey(name.toLowerCase());
    }

    //does the statement we trying to calculate contain label values
    /**
     * Description: Returns whether a certain Identifier is already stored as a label or an equate
     *
     * Arguments: identifier: The identifier to check
     *
     * Returns: whether the given identifier was already defined as an equate or a label
     *
     */
    public boolean isNumericVariable(Identifier identifier)
    {
        String name = identifier.getName().toLowerCase();
        boolean flag = containsEquateKey(name);
        // Both maps hold lowercased keys, so the lowercased name matches either one.
        flag |= labelMap.containsKey(name);
        return flag;
    }

    /**
     * Description: Add a new entry to the equateMap. Verifies the name is not already used, is not reserved, and clears the expression's old token source
     *  List in case it was used before
     *
     * Arguments: identifier: the future equate label used to reference this expression
     *            expression: the expression to store for future processing
     *
     * Returns: N/A
     *
     */
    public void insertEquate(Identifier identifier, Expression expression) throws AssemblerException
    {
        // The lowercased name is used for every check. Because this method and addLabel each
        // reject names found in the other map, a name is never both an equate and a label.
        String name = identifier.getName().toLowerCase();
        //verify that name was not already used
        if(containsEquateKey(name))//TODO possibly remove for redefinitions?
            throw new AssemblerException("Identifier: " + identifier.getName() + " has already been defined", identifier.tokenSourceList);
        if(labelMap.containsKey(name))
            throw new AssemblerException("Identifier: " + identifier.getName() + " has already been defined", identifier.tokenSourceList);
        // Register names are refused in any letter case.
        if(name.equalsIgnoreCase("X") || name.equalsIgnoreCase("Y") || name.equalsIgnoreCase("A") || name.equalsIgnoreCase("B") || name.equalsIgnoreCase("PC"))
            throw new AssemblerException("Identifier " + identifier.getName() + " uses a keyword reserved for a register", identifier.tokenSourceList);
        //clear the tokens form the old expression so that the new expression can use their own tokenSourceList
        expression.clearTokens();
        //store the expression
        equateMap.put(name, expression);
    }

    /**
     * Description: Finds the start address of the memory region generated by the given source line
     *
     * Arguments: lineNo: the source line to look up
     *
     * Returns: the low address of the matching region, or -1 if the line generated no memory
     *
     */
    public int getAddressMapping(int lineNo)
    {
        // Returns -1 when no region holds a token from that line.
        return comments.getAddressMapping(lineNo);
    }

    //returns an equate's expression, or a copy of a labels expression (or null if the identifier is not a label of an equate)
    /**
     * Description: This method attempts to find the given identifier as an equate or a label. If it's an equate, it returns the equate's
     *              expression. If it is a label, it creates a new label expression and returns that. If it cannot find the given
     *              identifier in maps, it returns null
     *
     * Arguments: identifier: the equate or label to find
     *
     * Returns: An expression representing the identifier, or null if it cannont find it
     *
     */
    public Expression getEquateOrLabel(Identifier identifier)
    {
        String name = identifier.getName().toLowerCase();
        // The stored equate Expression itself is returned, not a copy, so changes made by the
        // caller are seen by later lookups.
        if(equateMap.containsKey(name))
            return equateMap.get(name);
        if(labelMap.containsKey(name))
        {
            // A label gets a fresh one-element Expression on every call, but it wraps the same
            // stored Constant instance.
            Computable[] tmp = new Computable[1];
            tmp[0] = labelMap.get(name);
            Expression expression = new Expression(tmp);
            // Emptied, as insertEquate does for equates, so the returned expression carries no
            // construction tokens.
            expression.tokenSource.clear();
            return expression;
        }
        return null;
    }

    /**
     * Description: Sorts through the list of ParseList() returned by each operatorMatch() and matches the apropriate statements in Grammar.statements and calls
     *              firstPassAssembly()
     *
     * Arguments: list: the ParseLists to assemble
     *
     *            hardware: the GCPU for the statements to work on
     *
     * Returns: a StatementList of all statements successfully parsed
     *
     */
    public StatementList assemble(ParseList list, GCPU hardware) throws AssemblerException
    {
        // Candidates are tried in Grammar.statements order and the first match wins, so that order
        // decides precedence. firstPassAssembly runs as soon as a statement matches, so labels and
        // the assembly address reflect only the statements matched so far. The first unmatched
        // operator aborts the whole call, and nothing is returned.
        StatementList ret = new StatementList();
        //for each operator associated with this ParseList
        outer:
        while(list.hasOperators())
        {
            //for each statement
            for(Statement[] statementArr : Grammar.statements)
            {
                //for each parseStatement
                for(Statement statement : statementArr)
                {
                    //i.e. not null, and matches the grammar
                    Statement currentStatement = statement.matches(this, list, hardware);
                    // matches returns null when this grammar entry does not fit.
                    if(currentStatement != null)
                    {
                        //call firstPassAssembly
                        currentStatement.firstPassAssembly(this, hardware);
                        //place into the return list
                        ret.addStatement(currentStatement);
                        //continue on to the next list of statements
                        continue outer;
                    }
                }
            }
            //we failed to fully recognize a statement
            throw new AssemblerException("Could not match a statement for " + list.getOperator().tokenSourceList.get(0).content, list.getOperator().getTokenSource());
        }
        // Empty if the list had no operators.
        return ret;
    }

    /**
     * Description: returns current assemblyAddress
     *
     * Arguments: Na
     *
     * Returns:
     *
     */
    public int getAssemblyAddress()
    {
        return assemblyAddress;
    }

    /**
     * Description: sets the assemblyAddress
     *
     * Arguments: assemblyAddress: the new address
     *
     * Returns:
     *
     */
    public void setAssemblyAddress(int assemblyAddress)
    {
        this.assemblyAddress = assemblyAddress;
    }

    /**
     * Description: advances the assembly pointer by the given number of address lines
     *
     * Arguments: amount: the number of address lines to advance
     *
     * Returns:
     *
     */
    public void advanceAssemblyAddress(int amount)
    {
        // No bounds or overflow check is made; a negative amount moves the address backward.
        assemblyAddress += amount;
    }

    /**
     * Description: advances the assembly address pointer by one address line
     *
     * Arguments: Na
     *
     * Returns: N/A
     *
     */
    public void advanceAssemblyAddress()
    {
        advanceAssemblyAddress(1);
    }

    /**
     * Description: Adds a label to the labelMap. A label is an assembler reference to some memory address
     *
     * Arguments: name: the name of the new label
     *
     *            number: the label expression to link this name to (usually the current address
     *
     * Returns: N/A
     *
     */
    public void addLabel(String name, Constant number) throws AssemblerException
    {
        // Labels share the case-insensitive, lowercased namespace with equates.
        String lowerCaseName = name.toLowerCase();
        if(labelMap.containsKey(lowerCaseName)) //TODO Allow for redefine
            throw new AssemblerException("Identifier " + name + " was already defined", number.getTokenSource());
        if(equateMap.containsKey(lowerCaseName))
            throw new AssemblerException("Identifier " + name + " was already defined", number.getTokenSource());
        if(lowerCaseName.equalsIgnoreCase("X") || lowerCaseName.equalsIgnoreCase("Y") || lowerCaseName.equalsIgnoreCase("A") || lowerCaseName.equalsIgnoreCase("B") || lowerCaseName.equalsIgnoreCase("PC"))
            throw new AssemblerException("Identifier " + name + " uses a keyword reserved for a register", number.getTokenSource());
        // The Constant itself is stored; getEquateOrLabel wraps it on each lookup.
        labelMap.put(lowerCaseName, number);
    }

    /**
     * Description: returns the number of labels in the system
     *
     * Arguments: Na
     *
     * Returns: the number of labels in the program
     *
     */
    public int getNumLabels()
    {
        return labelMap.size();
    }

    /**
     * Description: Returns the label associated with the given identifier object
     *
     * Arguments: identifier: the identifier (label)
     *
     * Returns: The actual expression (Constant) associated with the identifier
     *
     */
    public Constant getLabel(Identifier identifier)
    {
        return getLabel(identifier.getName());
    }

    public Constant getLabel(String name)
    {
        // Case-insensitive; returns null when no such label exists.
        return labelMap.get(name.toLowerCase());
    }

    /**
     * The recorded region covers address through address + commentLength - 1.
     */
    public void addComment(int address, int commentLength, List<Token> source)
    {
        comments.addComment(address, commentLength, source);
    }

    public void printComments()
    {
        // Printing sorts the underlying region list in place.
        comments.print();
    }

    public boolean containsComment(int address)
    {
        return comments.containsComment(address);
    }

    public int getCommentLength(int address)
    {
        return comments.getCommentLength(address);
    }

    public String generateComment(int address)
    {
        return comments.generateComment(address);
    }

    public List<Token> getMapping(int programCounter)
    {
        return comments.getMapping(programCounter);
    }
}
