package gcpu.project;

import gcpu.backend.assembler.Token;

import java.util.List;

/**
 * A code file with an editor which is empty and editing of contents is not possible
 *
 * Note: This file stores its data in a field instead of a file on disk, so it is kept in the serialized
 * project object
 */
public class ProtectedCodeFile extends CodeFile {

    private String fileContents;

    /**
     * Constructs a new CodeFile
     *
     * @param documentName The name of the file
     * @param solution     The solution which the file belongs to
     * @param filePrefix   The file prefix of the document
     */
    public ProtectedCodeFile(String documentName, Solution solution, String filePrefix) {
        super(documentName, solution, filePrefix);
    }

    /**
     * Retrieves the content to be displayed in the editor
     */
    @Override
    public String getOpenContent() {
        return "% Not available in Lite Version %";
    }

    /**
     * Gets the full text from the file
     */
    @Override
    public String getText() {
        return fileContents;
    }

    @Override
    public void overWriteEditorContents(String toWrite) {
        // Do nothing
    }

    @Override
    public void save() {
        // Do nothing
    }

    @Override
    public void saveText(String text) {
        fileContents = text;
    }

    /**
     * Flags a breakpoint as hit
     *
     * @param relevantTokens Tokens which this breakpoint reaches
     */
    @Override
    public void setHitBreakpoint(List<Token> relevantTokens) {
        // None available
    }

    /**
     * Clears the breakpoint on the given line
     *
     * @param lineNo The line no to clear
     */
    @Override
    public void clearBreakpoint(int lineNo) {
        // None available
    }

    /**
     * Called when the code file is unloaded
     */
    @Override
    public void onCloseSave() {
        // Nothing to save
    }
}
