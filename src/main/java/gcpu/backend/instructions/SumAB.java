/*
 * Encodes and runs SUM_AB, an instruction with no operand that calls ALU.sum with register B first
 * and register A second.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class SumAB extends Instruction {

    public SumAB() {
        super("SUM_AB", 21);
    }

    @Override
    public Statement nextMatch(Assembler assembler, ParseList code) throws AssemblerException {
        // Each match builds a new instance that holds the operator's source tokens, then advances
        // the parse list past that single operator.
        SumAB i = new SumAB();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // The argument order is the reverse of SUM_BA, which passes A first.
        ALU.sum(cpu.getB(), cpu.getA());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow the opcode, so decoding reads nothing from the CPU.
        return new SumAB();
    }
}
