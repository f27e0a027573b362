/*
 * Encodes and runs OR_AB, an instruction with no operand that calls ALU.or with register B first
 * and register A second.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class OrAB extends Instruction {

    public OrAB() {
        super("OR_AB", 25);
    }

    @Override
    public OrAB nextMatch(Assembler assembler, ParseList code) throws AssemblerException {
        // Each match builds a new instance that holds the operator's source tokens, then advances
        // the parse list past that single operator.
        OrAB i = new OrAB();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        ALU.or(cpu.getB(), cpu.getA());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow the opcode, so decoding reads nothing from the CPU.
        return new OrAB();
    }
}
