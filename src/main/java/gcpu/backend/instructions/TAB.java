/*
 * Encodes and runs TAB, an instruction with no operand that calls ALU.deepCopy with register B
 * first and register A second, the reverse of TBA.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class TAB extends Instruction {

    public TAB() {
        super("TAB", 0);
    }

    @Override
    public Statement nextMatch(Assembler assembler, ParseList code) {
        // Only the operator's tokens are kept, and the parse list moves past it without reading
        // any operands.
        TAB i = new TAB();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) {
        ALU.deepCopy(cpu.getB(),cpu.getA());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow, so decoding needs nothing from the CPU.
        return new TAB();
    }
}
