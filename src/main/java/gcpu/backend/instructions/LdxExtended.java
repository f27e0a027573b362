/*
 * Loads index register X from memory: the operand is an address, and X receives the 16-bit value
 * held in that cell and the next one. Second-pass assembly writes the address into the two bytes
 * after the opcode, and execute later reads both cells.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

import java.util.List;

public class LdxExtended extends ExtendedAddressing {

    public LdxExtended() {
        super("LDX", 10);
    }

    @Override
    public LdxExtended prototype() {
        return new LdxExtended();
    }

    @Override
    public void continueSecondPassAssembly(Assembler assembler, GCPU gcpu, List<Token> symbols) throws AssemblerException {
        // Both cells are checked because execute reads data and data + 1, so operand 100 needs
        // addresses 100 and 101 in scope.
        if (gcpu.isInScope(data) && gcpu.isInScope(data + 1)) {
            Data[] words = Data.wordFactory(data,symbols);
            // The two halves occupy the bytes right after the opcode at startAddress.
            gcpu.store(startAddress + 1,words[0]);
            gcpu.store(startAddress + 2,words[1]);
        } else {
            throw new AssemblerException("Address " +  data +
                    " is not within the scope of RAM or ROM", symbols);
        }
    }

    @Override
    public void execute(GCPU cpu) throws HardwareException {
        // The cell at the lower address is the first element of the pair that wordToInt combines.
        Data[] word = {cpu.safeLoad(data,tokenList), cpu.safeLoad(data + 1,tokenList)};
        cpu.setX(Data.wordToInt(word));
    }
}
