/*
 * Pairs a code file with a list of tokens and yields their distinct source line numbers in
 * ascending order.
 */
package gcpu.simulator;

import gcpu.backend.assembler.Token;
import gcpu.project.CodeFile;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ActiveBreakPoint {
	public CodeFile file;
	public List<Token> token;
	
	public ActiveBreakPoint(CodeFile file, List<Token> token) {
		this.file = file;
		// A null token list becomes empty, so getLines never fails.
		if(token == null) this.token = new ArrayList<Token>();
		else this.token = token;
	}
	
	public TreeSet<Integer> getLines() {
		TreeSet<Integer> lines = new TreeSet<Integer>();
		for(Token t : token) {
			lines.add(t.lineNo);
		}
		return lines;
	}
}
