/*
 * Contract for finding code files among open editors and tab groups, querying the active editor
 * and its file, and switching the view to a given file.
 */
package gcpu.contracts;

import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.TabGroup;
import gcpu.project.CodeFile;

public interface WorkspaceInterface {
    
    public CodeFile getCodeFileFromEditor(AssemblerCodeEditor editor);
    
    public TabGroup containsCodeFile(CodeFile codeToFind);
    
    public boolean hasActiveEditor();
    
    public CodeFile getActiveCodeFile();
    
    public AssemblerCodeEditor getActiveEditor();
    
    public void flipToFile(CodeFile file);
}
