/*
 * Ordered collection of parsed statements, with a check that an org statement comes before
 * anything other than equates.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.directives.EquStatement;
import gcpu.backend.directives.OrgStatement;

import java.util.ArrayList;
import java.util.List;

public class StatementList {
    public List<Statement> statements;
    public StatementList() {
        statements = new ArrayList<>();
    }
    public void addStatement(Statement statement) {
        statements.add(statement);
    }
    public int size() {return statements.size();}
    /**
     * Scans from the start. Equates are skipped, the first org ends the check, and any other
     * statement before it throws with that statement's tokens. An empty list, or one holding only
     * equates, passes.
     */
    public void assertOrgStart() throws AssemblerException {
        // Only equates may come before the first org statement
        for (Statement s : statements) {
            if (s instanceof OrgStatement) {
                break;
            }
            else if (!(s instanceof EquStatement)) {
                throw new AssemblerException("Required: Org statement", s.getTokenList());
            }
        }
    }
}
