/*
 * Encodes and runs SUM_BA, an instruction with no operand that calls ALU.sum with register A first
 * and register B second.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class SumBA extends Instruction {

    public SumBA() {
        super("SUM_BA", 20);
    }

    @Override
    public Statement nextMatch(Assembler assembler, ParseList code) throws AssemblerException {
        // Each match builds a new instance that holds the operator's source tokens, then advances
        // the parse list past that single operator.
        SumBA i = new SumBA();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // The argument order is the reverse of SUM_AB, which passes B first.
        ALU.sum(cpu.getA(), cpu.getB());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow the opcode, so decoding reads nothing from the CPU.
        return new SumBA();
    }
}
