/*
 * Base for two-byte instructions that address memory as an index register plus a signed one-byte
 * offset. Matching accepts the keyword followed by an expression that ends in a comma and an
 * identifier the subclass accepts as its index register. On any mismatch, the list pointer returns
 * to the keyword.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.Comma;
import gcpu.backend.grammar.Identifier;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

import java.util.List;

public abstract class IndexedAddressing extends ExpressionInstruction {

	public IndexedAddressing(String name, int opcode) {
		super(name, opcode);
	}

	@Override
	public abstract IndexedAddressing prototype();
	
	/**
	 * This runs in the first pass, so the second pass evaluates only the offset, while the tokens
	 * added to tokenList during matching still include the comma and index name.
	 */
	@Override
	public void additionalFirstPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException {
		// remove trailing ", X" keeping just the offset expression
		addressExpression.drop();
		addressExpression.drop();
	}

	public abstract boolean matchesIndexVariable(String varName);
	
	@Override
	public IndexedAddressing nextMatch(Assembler assembler, ParseList list) {

		IndexedAddressing ins = prototype();
		ins.tokenList.addAll(list.getOperator().getTokenSource());
		
		final int ptr = list.getPtr();
		
		// parse expression like "<numeric-expression> , X"
		
		if (list.hasOperators(4)) {
			// Four operators are needed: the keyword, the offset expression, the comma and the
			// index name.
			list.advance();
		}
		else {
			return null;
		}
		
		ins.addressExpression = RecursiveParser.contextFreeExpression(assembler, list);
		if (ins.addressExpression == null || !ins.addressExpression.containsComma()) {
			list.setPtr(ptr);
			return null;
		}
		
		// check for ","
		if (!(ins.addressExpression.getOperatorList().get(ins.addressExpression.getSize() - 2) instanceof Comma)) {
			list.setPtr(ptr);
			return null;
		}
		
		// check "," followed by "X" or "Y"
		if (ins.addressExpression.getOperatorList().get(ins.addressExpression.getSize() - 1) instanceof Identifier) {
			// The first token of the trailing identifier must name this subclass's index register;
			// LdaaXIndexed, for example, accepts x or X.
			if (!matchesIndexVariable(ins.addressExpression.getOperatorList().get(ins.addressExpression.getSize() - 1).tokenSourceList.get(0).content)) {
				list.setPtr(ptr);
				return null;
			}
		}
		else {
			list.setPtr(ptr);
			return null;
		}
		
		ins.addExpressionToComments(assembler);
		return ins;
	}

	@Override
	public int getInstructionSize() {
		return 2;
	}
	
	@Override
	public void continueSecondPassAssembly(Assembler assembler, GCPU cpu, List<Token> tokenList) throws AssemblerException {
		
		// store offset of indexed addressing
		// offset values are considered signed, requires Two's compliment
		
		if (data >= Math.pow(2, 7) || data < -Math.pow(2, 7)) {
			throw new AssemblerException("Indexed addressing offset requires more than 8 bits", this.tokenList);
		}
		
		// Offsets run from -128 to 127, so 127 is stored while 128 or -129 is rejected.
		cpu.store(startAddress + 1, new Data(data, tokenList));
	}
}
