/*
 * Encodes and runs OR_BA, an instruction with no operand that calls ALU.or with register A first
 * and register B second, the reverse of OR_AB.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class OrBA extends Instruction {

    public OrBA() {
        super("OR_BA", 24);
    }

    @Override
    public Statement nextMatch(Assembler assembler, ParseList code) throws AssemblerException {
        // Each match builds a new instance that holds the operator's source tokens, then advances
        // the parse list past that single operator.
        OrBA i = new OrBA();
        i.tokenList.addAll(code.getOperator().getTokenSource());
        code.advance();
        return i;
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        ALU.or(cpu.getA(), cpu.getB());
    }

    @Override
    public Instruction decode(GCPU cpu) {
        // No operand bytes follow the opcode, so decoding reads nothing from the CPU.
        return new OrBA();
    }
}
