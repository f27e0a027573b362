/*
 * Single "#" delimiter token that is Computable only by type. Computing it always throws an
 * AssemblerException carrying its token.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;

import java.util.regex.Pattern;

public class Pound extends Parseable implements Computable {
    public Pound() {
        matchList.add(Pattern.compile("#", Pattern.CASE_INSENSITIVE));
    }
    public Pound prototype() {
        return new Pound();
    }

    public int compute(Assembler assembler) throws AssemblerException {
        throw new AssemblerException("Compute called on a delimiter", tokenSourceList);
    }
}
