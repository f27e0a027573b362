/*
 * Base class for instructions and directives. It holds a mnemonic that is matched against source
 * words ignoring case. It declares the parse step and the two assembly passes that each subclass
 * supplies.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.GCPU;

import java.util.ArrayList;
import java.util.List;

public abstract class Statement implements Keywords {
    protected java.lang.String mneumonic;
    /**
     * Source tokens of a parsed statement, used for error reporting such as StatementList's org
     * check. getTokenList hands out a copy.
     */
    protected List<Token> tokenList;
    public Statement(java.lang.String mneumonic) {
        this.mneumonic = mneumonic;
        tokenList = new ArrayList<>();
    }

    public List<Token> getTokenList() { return new ArrayList<>(tokenList); }
    
    /**
     * Compares while ignoring case, so letter case in the source makes no difference to which
     * statement matches.
     */
    public boolean nameMatches(java.lang.String name) {
        return name.equalsIgnoreCase(mneumonic);
    }

    public java.lang.String getMneumonic() {return mneumonic;}
    
    /**
     * Returns a Statement for the operators at the parse list's cursor.
     */
    public abstract Statement matches(Assembler assembler, ParseList parseList, GCPU cpu) throws AssemblerException;
    public abstract void firstPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException;
    public abstract void secondPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException;
}
