/*
 * Encodes and runs SHFB_L, an instruction with no operand that passes register B to ALU.shiftLeft.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class ShfBL extends Instruction {

    public ShfBL() {
        super("SHFB_L", 30);
    }

    @Override
    public ShfBL nextMatch(Assembler assembler, ParseList code) {
        // Only the operator's tokens are kept, and the parse list moves past it without reading
        // any operands.
        ShfBL i = new ShfBL();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) {
        ALU.shiftLeft(cpu.getB());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow, so decoding needs nothing from the CPU.
        return new ShfBL();
    }
}
