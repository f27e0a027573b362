/*
 * Encodes and runs SHFA_R, an instruction with no operand that passes register A to
 * ALU.shiftRight.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class ShfAR extends Instruction {

    public ShfAR() {
        super("SHFA_R", 29);
    }

    @Override
    public ShfAR nextMatch(Assembler assembler, ParseList code) {
        // Only the operator's tokens are kept, and the parse list moves past it without reading
        // any operands.
        ShfAR i = new ShfAR();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) {
        ALU.shiftRight(cpu.getA());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow, so decoding needs nothing from the CPU.
        return new ShfAR();
    }

}
