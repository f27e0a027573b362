/*
 * Evaluates a comma-separated expression into one Constant per item, each paired with a copy of
 * the tokens it came from. computeTopLevel computes every entry of commaExpressions in list order,
 * then this expression's own operators if it has any, and appends that value last; each item's
 * tokens are also gathered into this object's tokenSource as it goes. getTokenSource and
 * clearTokens both reach through to the comma items, so clearing this object clears them too.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TopLevelExpression extends Expression {
	
	/**
	 * Holds two parallel lists: data.get(i) is the value and contents.get(i) the tokens of the
	 * same item.
	 */
	public class ExecutionReusult {
		public ArrayList<Constant> data;
		public ArrayList<ArrayList<Token>> contents;
		public ExecutionReusult(ArrayList<Constant> data, ArrayList<ArrayList<Token>> contents) {
			this.data = data;
			this.contents = contents;
		}
	}
	
	public TopLevelExpression(){};
	
	public TopLevelExpression(Expression[] commaExprssions) {
		this();
		for (Expression ce: commaExprssions) {
			commaExpressions.add(ce);
		}
	}
	
	public List<Expression> commaExpressions = new ArrayList<Expression>();
	
	public ExecutionReusult computeTopLevel(Assembler asm) throws AssemblerException {
		ArrayList<Constant> data = new ArrayList<Constant>();
		ArrayList<ArrayList<Token>> contents = new ArrayList<ArrayList<Token>>();
		
		for (Expression exp: commaExpressions) {
			Constant newData = new Constant(exp.compute(asm));
			newData.tokenSourceList.addAll(exp.getTokenSource());
			contents.add(new ArrayList<Token>(exp.getTokenSource()));
			tokenSource.addAll(exp.getTokenSource());
			data.add(newData);
		}
		// A value is appended here only when this object has operators, so an input made only of
		// comma items yields exactly one entry per item.
		if (operators.size() > 0) {
			Constant newData = new Constant(compute(asm));
			// getTokenSource also unions the comma items' tokens, so the trailing value's token
			// list spans all the comma items as well.
			newData.tokenSourceList.addAll(getTokenSource());
			contents.add(new ArrayList<Token>(getTokenSource()));
			tokenSource.addAll(newData.getTokenSource());
			data.add(newData);
		}
		return new ExecutionReusult(data, contents);
	}
	
	@Override
	public void clearTokens() {
		super.clearTokens();
		for (Expression exp: commaExpressions) {
			exp.clearTokens();
		}
	}
	
	@Override
	public List<Token> getTokenSource() {
		if (!isCleared) {
			// The HashSet drops tokens shared between items, so the returned order is not source
			// order.
			HashSet<Token> thisSet = new HashSet<Token>(super.getTokenSource());
			for (Computable comp: commaExpressions) {
				thisSet.addAll(comp.getTokenSource());
			}
			return new ArrayList<Token>(thisSet);
		} else {
			return new ArrayList<Token>();
		}
	}
	
	@Override
	public boolean hasPrevious() {
		return super.hasPrevious() || commaExpressions.size() > 0;
	}
}
