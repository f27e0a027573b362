/*
 * Base for two-byte instructions whose operand is a literal value written after a Pound operator.
 * Matching expects the keyword, the Pound and an expression. The second pass checks that the
 * evaluated value fits in one byte before storing it after the opcode.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Pound;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

import java.util.List;

public abstract class ImmediateAddressing extends ExpressionInstruction {
	
	public ImmediateAddressing(String name, int opcode) {
		super(name, opcode);
	}

	@Override
	public abstract ImmediateAddressing prototype();

	@Override
	public ImmediateAddressing nextMatch(Assembler assembler, ParseList list) {
		ImmediateAddressing imm = prototype();
		imm.tokenList.addAll(list.getOperator().getTokenSource());
		list.advance();
		
		if (list.hasOperators(2) && list.getOperator() instanceof Pound) {
			imm.tokenList.addAll(list.getOperator().getTokenSource());
			list.advance();
			imm.addressExpression = RecursiveParser.contextFreeExpression(assembler, list);
			if (imm.addressExpression == null) {
				// Steps back over the Pound and the keyword, leaving the list at the keyword for
				// the next candidate class.
				list.advance(-2);
				return null;
			}
			
			imm.addExpressionToComments(assembler);
			return imm;
		}
		
		list.advance(-1);
		return null;
	}
	
	@Override
	public int getInstructionSize() {
		return 2;
	}
	
	@Override
	public void continueSecondPassAssembly(Assembler assembler, GCPU cpu, List<Token> tokenList) throws AssemblerException {
		// Accepts -128 through 255, so both signed and unsigned byte values pass: 200 and -5 are
		// stored, while 256 and -129 fail.
		if (data > Math.pow(2, 8) - 1 || data < -Math.pow(2, 7)) {
			throw new AssemblerException("The value " + data + " takes more than 8 bits to represent", tokenList);
		}
		cpu.store(startAddress + 1, new Data(data, tokenList));
	}
}
