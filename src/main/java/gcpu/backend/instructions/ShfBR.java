/*
 * Encodes and runs SHFB_R, an instruction with no operand that passes register B to
 * ALU.shiftRight.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class ShfBR extends Instruction {

    public ShfBR() {
        super("SHFB_R", 31);
    }

    @Override
    public ShfBR nextMatch(Assembler assembler, ParseList code) {
        // Only the operator's tokens are kept, and the parse list moves past it without reading
        // any operands.
        ShfBR i = new ShfBR();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) {
        ALU.shiftRight(cpu.getB());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow, so decoding needs nothing from the CPU.
        return new ShfBR();
    }
}
