/*
 * Encodes and runs TBA, an instruction with no operand that calls ALU.deepCopy with register A
 * first and register B second, the reverse of TAB.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class TBA extends Instruction {

    public TBA() {
        super("TBA", 1);
    }

    @Override
    public Statement nextMatch(Assembler assembler, ParseList code) {
        // Only the operator's tokens are kept, and the parse list moves past it without reading
        // any operands.
        TBA i = new TBA();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) {
        ALU.deepCopy(cpu.getA(),cpu.getB());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow, so decoding needs nothing from the CPU.
        return new TBA();
    }

}
