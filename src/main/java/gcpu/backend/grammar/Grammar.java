/*
 * Holds the fixed tables the parser consults: one instance of each instruction, one of each
 * directive, and one of each token-level operator. RecursiveParser.parse tries the operators in
 * array order at each token and keeps the first that matches. Identifier and Keyword both loop
 * over the combined statements table to decide whether a word is a mnemonic. Because of this,
 * adding an entry to instructions or directives also reserves its mnemonic as a keyword.
 */
package gcpu.backend.grammar;

import gcpu.backend.directives.DcbStatement;
import gcpu.backend.directives.DcwStatement;
import gcpu.backend.directives.DsbStatement;
import gcpu.backend.directives.DswStatement;
import gcpu.backend.directives.EquStatement;
import gcpu.backend.directives.LabelStatement;
import gcpu.backend.directives.OrgStatement;
import gcpu.backend.instructions.AndAB;
import gcpu.backend.instructions.AndBA;
import gcpu.backend.instructions.Beq;
import gcpu.backend.instructions.Bn;
import gcpu.backend.instructions.Bne;
import gcpu.backend.instructions.Bp;
import gcpu.backend.instructions.ComA;
import gcpu.backend.instructions.ComB;
import gcpu.backend.instructions.INX;
import gcpu.backend.instructions.INY;
import gcpu.backend.instructions.Instruction;
import gcpu.backend.instructions.LdaaExtended;
import gcpu.backend.instructions.LdaaImmediate;
import gcpu.backend.instructions.LdaaXIndexed;
import gcpu.backend.instructions.LdaaYIndexed;
import gcpu.backend.instructions.LdabExtended;
import gcpu.backend.instructions.LdabImmediate;
import gcpu.backend.instructions.LdabXIndexed;
import gcpu.backend.instructions.LdabYIndexed;
import gcpu.backend.instructions.LdxExtended;
import gcpu.backend.instructions.LdxImmediate;
import gcpu.backend.instructions.LdyExtended;
import gcpu.backend.instructions.LdyImmediate;
import gcpu.backend.instructions.OrAB;
import gcpu.backend.instructions.OrBA;
import gcpu.backend.instructions.ShfAL;
import gcpu.backend.instructions.ShfAR;
import gcpu.backend.instructions.ShfBL;
import gcpu.backend.instructions.ShfBR;
import gcpu.backend.instructions.StaaExtended;
import gcpu.backend.instructions.StaaXIndexed;
import gcpu.backend.instructions.StaaYIndexed;
import gcpu.backend.instructions.StabExtended;
import gcpu.backend.instructions.StabXIndexed;
import gcpu.backend.instructions.StabYIndexed;
import gcpu.backend.instructions.SumAB;
import gcpu.backend.instructions.SumBA;
import gcpu.backend.instructions.TAB;
import gcpu.backend.instructions.TBA;

public class Grammar {
    /**
     * These are single shared instances. Name lookups call nameMatches on each of them, so a
     * mnemonic listed here can only be parsed as a Keyword and never as an Identifier.
     */
    public static final Instruction instructions[] = {
            new TAB(),
            new TBA(),

            new LdaaImmediate(),
            new LdabImmediate(),

            new LdaaExtended(),
            new LdabExtended(),

            new StaaExtended(),
            new StabExtended(),

            new LdxImmediate(),
            new LdyImmediate(),

            new LdxExtended(),
            new LdyExtended(),

            new LdaaXIndexed(),
            new LdaaYIndexed(),
            new LdabXIndexed(),
            new LdabYIndexed(),

            new StaaXIndexed(),
            new StaaYIndexed(),
            new StabXIndexed(),
            new StabYIndexed(),

            new SumBA(),
            new SumAB(),
            new AndBA(),
            new AndAB(),
            new OrBA(),
            new OrAB(),
            new ComA(),
            new ComB(),

            new ShfAL(),
            new ShfAR(),
            new ShfBL(),
            new ShfBR(),

            new INX(),
            new INY(),

            new Beq(),
            new Bne(),
            new Bn(),
            new Bp(),
    };
    /**
     * The directives' mnemonics are reserved the same way as the instructions'. Identifier refuses
     * them and Keyword accepts them.
     */
    public static final Statement directives[] = {
            new EquStatement(),
            new DcbStatement(),
            new OrgStatement(),
            new DcwStatement(),
            new DsbStatement(),
            new DswStatement(),
            new LabelStatement(),
    };
    /**
     * The order matters, because the first matching entry wins at each token. Keyword comes before
     * Identifier, so a mnemonic becomes a Keyword. A token that no entry matches makes parsing
     * fail with "Could not parse".
     */
    public static final Parseable operators[] = {
            new Keyword(),
            new Identifier(),
            new Constant(),
            new BinaryOP(),
            new MultiOP(),
            new String(),
            new Parenthetical(),
            new Comma(),
            new Colon(),
            new Pound(),
    };
    /**
     * Groups both statement tables so a nested loop can test a word against every mnemonic, as
     * Identifier.matches and Keyword.matches do.
     */
    public static final Statement statements[][] = {
            instructions,
            directives,
    };
}
