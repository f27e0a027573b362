/*
 * Base for three-byte instructions whose operand is a full 16-bit address following the opcode.
 * Matching takes the keyword plus an expression with no comma and restores the list pointer on
 * failure. The second pass requires the evaluated address to be in RAM or ROM scope before writing
 * both of its bytes.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

import java.util.List;

public abstract class ExtendedAddressing extends ExpressionInstruction {

	public ExtendedAddressing(String name, int opcode) {
		super(name, opcode);
	}

	@Override
	public abstract ExtendedAddressing prototype();

	@Override
	public Instruction decode(GCPU cpu) {
		ExpressionInstruction ins = prototype();
		// Reads both operand bytes as one word, in place of the one-byte decode inherited from
		// ExpressionInstruction.
		ins.data = Data.wordToInt(cpu.decodeWord());
		return ins;
	}

	@Override
	public ExtendedAddressing nextMatch(Assembler assembler, ParseList list) {

		ExtendedAddressing ins = prototype();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		
		final int ptr = list.getPtr();
		
		// parse an address expression without a comma
		
		if (list.hasOperators(2)) {
			list.advance();
		}
		else {
			return null;
		}
		
		ins.addressExpression = RecursiveParser.contextFreeExpression(assembler, list);
		if (ins.addressExpression == null || ins.addressExpression.containsComma()) {
			list.setPtr(ptr);
			return null;
		}
		
		ins.addExpressionToComments(assembler);
		return ins;
	}

	@Override
	public void continueSecondPassAssembly(Assembler assembler, GCPU cpu, List<Token> tokenList) throws AssemblerException {
		
		if (!cpu.isInScope(data)) {
			throw new AssemblerException("Address " + data + " is not within the scope of RAM or ROM", tokenList);
		}
		
		Data[] arg = Data.wordFactory(data, tokenList);
		// Element 0 goes right after the opcode and element 1 after it; with element 0 as the low
		// byte, as Branch treats it, 0x1234 puts 0x34 at start+1 and 0x12 at start+2.
		cpu.store(startAddress + 1, arg[0]);
		cpu.store(startAddress + 2, arg[1]);
	}

	@Override
	public int getInstructionSize() {
		return 3;
	}
}
