/*
 * Contract for an editor that shows or clears an assembler error, underlines given tokens and
 * reapplies its font size.
 */
package gcpu.contracts;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.List;

public interface CodeEditorInterface {

    void setError(AssemblerException exception);
    
    void clearError();
    
    void addErrorUnderline(List<Token> tokens);
    
    void setFontSize();
}
