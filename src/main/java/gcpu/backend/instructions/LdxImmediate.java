/*
 * Loads index register X with a 16-bit constant carried in the two bytes after the opcode.
 * Second-pass assembly range-checks the constant and stores it, and decode rebuilds it from those
 * bytes.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

import java.util.List;

public class LdxImmediate extends ImmediateAddressing {

    public LdxImmediate() {
        super("LDX", 8);
    }

    @Override
    public LdxImmediate prototype() {
        return new LdxImmediate();
    }

    @Override
    public void execute(GCPU cpu) {
        cpu.setX(data);
    }

    @Override
    public Instruction decode(GCPU cpu) {
        ExpressionInstruction i = prototype();
        // A fresh prototype receives the decoded word, so this instance's own data is left
        // unchanged.
        i.data = Data.wordToInt(cpu.decodeWord());
        return i;
    }

    @Override
    public int getInstructionSize() {
        // One opcode byte plus the two operand bytes written at startAddress + 1 and startAddress
        // + 2.
        return 3;
    }

    @Override
    public void continueSecondPassAssembly(Assembler assembler, GCPU gcpu, List<Token> symbols) throws AssemblerException {
        // Signed and unsigned 16-bit values are both accepted: -32768 and 65535 pass, while -32769
        // and 65536 are rejected.
        if (data > (Math.pow(2, 16) - 1) || data < (-Math.pow(2, 15))) {
            throw new AssemblerException("The value " + data + " takes more than" +
                    " 16 bits to represent", symbols);
        } else {
            Data word = new Data();
            word.bits = new short[16];
            word.representInt(data,symbols);
            // data is replaced by the unsigned reading of its 16-bit pattern before it is split
            // into the two stored bytes.
            data = word.toUnsignedInt();
            Data[] words = Data.wordFactory(data,symbols);
            gcpu.store(startAddress + 1,words[0]);
            gcpu.store(startAddress + 2,words[1]);
        }
    }
}
