/*
 * Base for instructions whose operand is a numeric expression. A subclass's matching stores the
 * parsed expression in addressExpression. In the second pass, after Instruction has stored the
 * opcode, the expression is evaluated to a single integer in data. The subclass's
 * continueSecondPassAssembly then checks its range and writes the operand bytes.
 */
package gcpu.backend.instructions;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Parseable;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.grammar.TopLevelExpression;
import gcpu.backend.hardware.GCPU;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpressionInstruction extends Instruction {
	protected ParseList addressExpression;
	/**
	 * Holds the evaluated expression during assembly, or the decoded operand when the instance
	 * comes from decode.
	 */
	protected int data;

	
	public ExpressionInstruction(String name, int opcode) {
		super(name, opcode);
	}
	
	public abstract ExpressionInstruction prototype();

	@Override
	public Instruction decode(GCPU cpu) {
		
		ExpressionInstruction ins = prototype();
		ins.data = cpu.decodeByte().toSignedInt();
		return ins;
	}

	public void addExpressionToComments(Assembler assembler) {
		for (Parseable item : addressExpression.getOperatorList()) {
			tokenList.addAll(item.getTokenSource());
		}
	}

	@Override
	public void additionalSecondPassAssembly(Assembler assembler, GCPU cpu) throws AssemblerException {
		
		// A separate copy of the expression's tokens, used only to point error messages at the
		// source.
		List<Token> tokenList = new ArrayList<>();
		for (Parseable item : addressExpression.getOperatorList()) {
			tokenList.addAll(item.getTokenSource());
		}
		
		TopLevelExpression expression = RecursiveParser.parseNumericExpression(assembler, addressExpression, cpu);
		if (expression == null || addressExpression.hasOperators()) {
			throw new AssemblerException("Failed to evaluate expression", tokenList);
		}
		TopLevelExpression.ExecutionReusult result = expression.computeTopLevel(assembler);
		// Results with several values or none are rejected, so the expression must reduce to
		// exactly one number.
		if (result == null || result.data.size() != 1) {
			throw new AssemblerException("Failed to evaluate expression", tokenList);
		}
		
		data = result.data.get(0).value;
		continueSecondPassAssembly(assembler, cpu, tokenList);
	}
	
	public abstract void continueSecondPassAssembly(Assembler assembler, GCPU cpu, List<Token> tokenList) throws AssemblerException;

}
