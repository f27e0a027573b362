/*
 * Parse element for a "," separating list values. It is Computable so it can sit among operands in
 * a sequence, but it has no value of its own.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;

import java.util.regex.Pattern;

public class Comma extends Parseable implements Computable{

    public Comma() {
        matchList.add(Pattern.compile(",", Pattern.CASE_INSENSITIVE));
    }

    @Override
    public Comma prototype() {
        return new Comma();
    }

    @Override
    public int compute(Assembler a) throws AssemblerException {
        // A delimiter has no value, so reaching this always raises an error.
        throw new AssemblerException("Compute called on a delimiter", tokenSourceList);
    }
    
}
