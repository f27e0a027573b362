/*
 * Encodes and runs SHFA_L, an instruction with no operand that passes register A to ALU.shiftLeft.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;

public class ShfAL extends Instruction {

    public ShfAL() {
        super("SHFA_L", 28);
    }

    @Override
    public ShfAL nextMatch(Assembler assembler, ParseList code) {
        // Only the operator's tokens are kept, and the parse list moves past it without reading
        // any operands.
        ShfAL i = new ShfAL();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) {
        ALU.shiftLeft(cpu.getA());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow, so decoding needs nothing from the CPU.
        return new ShfAL();
    }

}
