/*
 * Shared base for conditional branches whose one-byte operand is a target inside the current
 * 256-byte page. Matching takes the keyword plus an expression with no comma. The second pass
 * evaluates that expression through ExpressionInstruction and writes its low byte after the
 * opcode. When executed, the subclass's shouldBranch decides, and a taken branch keeps the program
 * counter's high byte and replaces its low byte with the operand.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

import java.util.List;

public abstract class Branch extends ExpressionInstruction {
	
	public Branch(String name, int opcode) {
		super(name, opcode);
	}

	@Override
	public abstract Branch prototype();

	@Override
	public Instruction decode(GCPU cpu) {
		Branch branch = prototype();
		// The operand byte is read as a signed value.
		branch.data = cpu.decodeByte().toSignedInt();
		return branch;
	}

	@Override
	public Branch nextMatch(Assembler assembler, ParseList list) {
		
		Branch branch = prototype();
		branch.tokenList.addAll(list.getOperator().getTokenSource());
		final int ptr = list.getPtr();
		
		if (list.hasOperators(2)) {
			list.advance();
		}
		else {
			return null;
		}
		
		branch.addressExpression = RecursiveParser.contextFreeExpression(assembler, list);
		// A comma marks the indexed form, so the pointer returns to the keyword and null lets
		// another instruction class try the line.
		if (branch.addressExpression == null || branch.addressExpression.containsComma()) {
			list.setPtr(ptr);
			return null;
		}
		
		branch.addExpressionToComments(assembler);
		
		return branch;
	}

	public abstract boolean shouldBranch(GCPU cpu);

	@Override
	public void execute(GCPU cpu) {
		if (shouldBranch(cpu)) {
			try {
				
				// split program counter into bytes
				Data[] pc = Data.wordFactory(cpu.getProgramCounter(), tokenList);
				
				// prepare argument
				Data arg = new Data(data, tokenList);
				
				// replace low byte of program counter with argument
				ALU.deepCopy(pc[0], arg);
				
				// finally set program counter
				cpu.setProgramCounter(Data.wordToInt(pc));
			} catch (AssemblerException e) {
				// Because execute declares no checked exception, HardwareException must be
				// unchecked; it carries this instruction's address.
				throw new HardwareException(startAddress, e);
			}
		}
	}

	@Override
	public int getInstructionSize() {
		return 2;
	}
	
	@Override
	public void continueSecondPassAssembly(Assembler assembler, GCPU cpu, List<Token> tokenList) throws AssemblerException {
		
		// Values of 256 or more are treated as full addresses and reduced to their low byte;
		// smaller values are stored as they are.
		if (data >= Math.pow(2, 8)) {
			
			// only the low byte is encoded,
			// hence the target must lie within the same 256 byte page
			
			Data[] currentData = Data.wordFactory(startAddress, tokenList);
			Data[] nextData = Data.wordFactory(this.data, tokenList);
			// Element 1 of each word is the high byte, so equal elements mean the same page: start
			// 0x1234 and target 0x1250 both give 0x12, and 0x50 is written.
			if (ALU.compare(currentData[1], nextData[1])) {
				this.data = nextData[0].toUnsignedInt();
				
				cpu.store(startAddress + 1, nextData[0]);
			}
			else {
				throw new AssemblerException("Branch address is not within the same page as branch instruction", this.tokenList);
			}
		}
		else {
			cpu.store(startAddress + 1, new Data(data, tokenList));
		}
	}

}
