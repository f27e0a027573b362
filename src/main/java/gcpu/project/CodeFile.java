package gcpu.project;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.contracts.CodeEditorInterface;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.CodeEditorWrapper;
import gcpu.frontend.Dialogs;
import gcpu.frontend.DraggableTab;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.TabGroup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import org.fxmisc.richtext.model.Paragraph;

/**
 * This class represents a document that is part of a G-CPU solution.
 * Files may be closed, open, and displayed to the user, and will always have an actual file on disk
 * 
 *
 */
public class CodeFile implements Serializable, CodeEditorInterface {
	
	/**
	 * This code editor contains the text the user edits for this file
	 * 
	 */
	private transient CodeEditorWrapper editor;
	
	/**
	 * This is the generated component you should add to the GUI
	 * Once it has been constructed, it is stored for further use
	 * 
	 */
	private transient DraggableTab generatedTab;

	/**
	 * The document's solutoin's directory will depend on the parent solution
	 * This stores the child directory corresponding to the document
	 * 
	 * E.g. a top level assembly assembly file has directory Assembly, while a MIF child has directory MIF
	 * 
	 */
	private String filePrefix;
	
	/**
	 * This is the parent solution to which the document belongs
	 * 
	 */
	private Solution solution;
	
	/**
	 * The name of the document on disk
	 * 
	 */
	private final String documentName;

	/**
	 * The version number of the most recently saved state of the document on disk, wrt the editor
	 * 
	 */
	private transient int lastSave = -1;

	/**
	 * Breakpoints are persisted via storing them to this list
	 * This list stores breakpoints from the last time the file was updated
	 * 
	 */
	private List<Integer> visualBreakpoints;
	
	/**
	 * Name of the file on disk; getFile uses it as the last path element.
	 */
	public String getName() {
		return documentName;
	}
	
	/**
	 * Hint checking is done by the solution, so each solution type can check its own file kinds.
	 */
	public void handleHints(String content, AssemblerCodeEditor toCheck, int versionNumber) {
		solution.handleHints(content, toCheck, versionNumber);
	}
	
	/**
	 * Does nothing while the file is closed, since hints are shown only in the editor.
	 */
	public void scheduleHints() {
		if (isOpen()) {
			editor.mainEditor.scheduleHints();	
		}
	}
	
	/**
	 * A file for an assembly project is top level if:
	 * 1. The file is primary assembly file, and the project it belongs to is top level
	 * 
	 * @return whether the file is top level
	 */
	public boolean isTopLevel() {
		return solution.isTopLevel(this);
	}
	
	/**
	 * @return whether the parent solution can be built
	 */
	public boolean isBuildable() {
		return solution.isBuildable();
	}

	/**
	 * If the file is open, clears an existing breakpoint at a line number
	 * 
	 * @param lineNo the line number of the breakpoint
	 */
	public void clearBreakpoint(int lineNo) {
		// Clears the shown error before removing the breakpoint, then highlights the line again so
		// its style is redrawn.
		if (isOpen()) {
			editor.mainEditor.clearError();
			editor.mainEditor.clearBkpt(lineNo);
			editor.mainEditor.doHighlighting(lineNo);
		}
	}
	
	/**
	 * If the file is open, sets a breakpoint as currently hit
	 * 
	 * @param relevantTokens the tokens for which the mapped statement is breakpoint
	 */
	public void setHitBreakpoint(List<Token> relevantTokens) {
		// A null or empty token list is ignored, so a breakpoint that maps to no statement changes
		// nothing.
		if (relevantTokens != null && relevantTokens.size() > 0) {
			// Tokens are ordered by their natural ordering; the selection runs from the start of
			// the first token to the end of the last.
			Token min = Collections.min(relevantTokens);
			Token max = Collections.max(relevantTokens);

			if (isOpen()) {
				// The end column is colNo plus the token length, e.g. token "add" at column 4 ends
				// the selection at column 7.
				editor.mainEditor.selectRange(editor.mainEditor.getAbsolutePosition(min.lineNo, min.colNo), editor.mainEditor.getAbsolutePosition(max.lineNo, max.colNo + max.content.length()));
				editor.mainEditor.showParagraphAtCenter(min.lineNo);


				// Highlighting and the breakpoint marker are put off to a later pass of the FX
				// thread, after selection and scrolling.
				Platform.runLater(() -> {
					editor.mainEditor.doHighlighting(min.lineNo);
					editor.mainEditor.setError(new AssemblerException("Breakpoint", relevantTokens));
				});
			} 
		}
	}
	
	public void setDisabled() {
		if (editor != null && editor.mainEditor != null) {
			editor.mainEditor.setDisabled();	
		}
	}
	
	public void setEnabled() {
		if (editor != null && editor.mainEditor != null) {
			editor.mainEditor.setEnabled();	
		}		
	}
	
	public CodeFile(String documentName, Solution solution, String filePrefix) {
		this.documentName = documentName;
		this.solution = solution;
		this.filePrefix = filePrefix;		
		visualBreakpoints = new ArrayList<Integer>();
	}
	
	/**
	 * -1 until the file is first opened in this session. After deserialization the transient field
	 * is 0, since field initializers do not run then.
	 */
	public int getLastSave() {
		return lastSave;
	}
	
	/**
	 * Gets the most up-to-date version of the file
	 * For open files, this will fetch the editor contents
	 * For closed files, this will fetch the file contents
	 * 
	 * @return the most current contents
	 */
	public String getText() {
		// An open editor may hold unsaved changes, so its text takes priority over the file on
		// disk.
		if (this.isOpen()) {
			return this.editor.mainEditor.getText();
		} else {			
			File filePath = getFile();		
			StringBuilder fileContent = new StringBuilder();
			
			// A missing file gives an empty string rather than an error.
			if (filePath.isFile()) {				
				try (Scanner sc = new Scanner(filePath)) {
					// Lines are rejoined with "\n", so "\r\n" endings become "\n". A file "a\nb\n"
					// reads back as "a\nb", without the final newline.
					while (sc.hasNextLine()) {
						fileContent.append(sc.nextLine());
						fileContent.append("\n");
					}
					
					// There will always be exactly 1 extra newline character, except if the file is empty entirely
					if (fileContent.length() > 0) {
						fileContent.deleteCharAt(fileContent.length()-1);
					}
					
				} catch (FileNotFoundException e) {
					Dialogs.handleException(e);
					e.printStackTrace();
				}				
			}

			return fileContent.toString();		
		}
	}
	
	/**
	 * Used to get the current contents of the file when opening the file
	 * 
	 * @return the current content of the saved file
	 */
	public String getOpenContent() {
		return getText();
	}
	
	/**
	 * This method can be used to persist breakpoints between loading and saving projects
	 * 
	 * @param toSet 
	 */
	public void setVisualBreakpoints(List<Integer> toSet) {
		visualBreakpoints = toSet;
	}

	/**
	 * Used to open a file and display it to the user on a tab
	 * Nothing happens if a tab already exists for the file
	 * 
	 * @param facade  the facade allows us to add file tabs 
	 */
	public void open(GuiFacade facade) {
		// If a tab group already shows this file, nothing is rebuilt; the editor and its history
		// are kept.
		TabGroup existing = facade.containsCodeFile(this);

		if (existing == null) {
			String fileContents = getOpenContent();

			editor = new CodeEditorWrapper(facade, solution.buildCodeEditor(facade, this));
			
			if (solution.isDisabledEditing()) {
				editor.mainEditor.setDisabled();
			}

			// Content is inserted before the undo history is cleared, so loading the file cannot
			// be undone.
			editor.mainEditor.insertText(0, fileContents);			
			editor.mainEditor.doHighlighting();
			
			editor.mainEditor.getUndoManager().forgetHistory();

			// Taken after loading, so a freshly opened file does not count as unsaved.
			lastSave = editor.mainEditor.versionNumber;
			
			List<List<Token>> activeBreakpoints = facade.getActiveBreakpointTokens(this);
			
			TabGroup tg = facade.addFile(this);
			
			// Keeps the editor 30 px shorter than its tab group.
			editor.prefHeightProperty().bind(tg.heightProperty().subtract(30));

			// A breakpoint is hit
			if (activeBreakpoints != null) {

				Platform.runLater(() -> {										
					for (List<Token> t : activeBreakpoints) {
						setHitBreakpoint(t);
					}
				});
			}
			
			// Deferred so paragraphs exist before styling. Stored lines are zero-based paragraph
			// indices; lines past the end, e.g. after the file shrank, are skipped.
			Platform.runLater(() -> {
				for (Integer vbkptLine : visualBreakpoints) {
					if (vbkptLine < editor.mainEditor.getParagraphs().size()) {
						Paragraph<Collection<String>, String, Collection<String>> ofInterest = editor.mainEditor.getParagraphs().get(vbkptLine);						

						// The existing style is copied so other paragraph styles are kept next to
						// "bkpt".
						HashSet<String> style = new HashSet<String>(ofInterest.getParagraphStyle());
						style.add("bkpt");
						editor.mainEditor.setParagraphStyle(vbkptLine, style);
						editor.mainEditor.doHighlighting(vbkptLine);
					}
				}
			});
		} 
	}
	
	/**
	 * This method generates and returns a draggable tab associated with the file
	 * It returns more than code, as each file contains a tab
	 * 
	 * @param parent the parent tab group
	 * @return the tab
	 */
	public DraggableTab generateTab(TabGroup parent) {
		// The tab is built once and cached; later calls return it and ignore parent. empty() drops
		// the cache.
		if (generatedTab == null) {
			DraggableTab toReturn = new DraggableTab(documentName, this, parent);
			toReturn.setContent(editor);
			toReturn.setStyle("-fx-margin: 0 10 0 0");
			
			generatedTab = toReturn;
			
			return toReturn;			
		}
			
		return generatedTab;
	}
	
	/**
	 * This is intended to be called by the TabGroup when a tab is closed. 
	 * It will handle save prompts to the user, and once this method returns it is safe to garbage collect the document
	 * 
	 */
	public void onCloseSave() {
		if (isOpen()) {
			// Only a changed version number prompts; an unchanged file closes quietly.
			if (lastSave != editor.mainEditor.versionNumber) {
	
				Alert alert = new Alert(Alert.AlertType.WARNING);
				alert.setTitle("Unsaved file");
				alert.setHeaderText(documentName + " contains unsaved changes.");
	
				ButtonType discardButton = new ButtonType("Discard changes");
	
				ButtonType saveButton = new ButtonType("Save", ButtonBar.ButtonData.YES);
	
				alert.getButtonTypes().setAll(discardButton, saveButton);
	
				Optional<ButtonType> result = alert.showAndWait();
							
				// Any answer other than Save, including closing the dialog, discards the changes.
				if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
					save();
					editor.facade.saveProject();
				} 				
			} 
					
			// Always runs for an open file, whatever the answer, so the file counts as closed
			// afterwards.
			empty();
		}
	}
	
	/**
	 * This method empties the GUI components of this file
	 * This should be used to get the file ready for garbage collection and storage in a binary file
	 * 
	 */
	public void empty() {
		generatedTab = null;
		editor = null;
	}
	
	/**
	 * Returns whether a specified editor is the editor for this file
	 * If the file is not open, the editor cannot be its editor
	 * Otherwise, it must be its editor
	 * 
	 * @param reference the specified editor to check
	 * @return whether the specified editor is the file's editor
	 */
	public boolean containsEditor(AssemblerCodeEditor reference) {
		if (!isOpen()) {
			return false;
		}
		
		// Compared by identity, not by content.
		return editor.mainEditor == reference;
	}
	
	/**
	 * Writes the editor's text to disk if it changed since the last save
	 * 
	 */
	public void save() {
		// Writes only when the editor changed since the last save; a closed file is not written.
		if (editor != null && lastSave != editor.mainEditor.versionNumber) {
			saveText(editor.mainEditor.getText());		
			lastSave = editor.mainEditor.versionNumber;
		}
	}
	
	/**
	 * Write some specified text to the document, overriding any previous contents
	 * 
	 * @param text the text to write to the file
	 */
	public void saveText(String text) {
		// Replaces the whole file; FileWriter uses the platform default charset, as does the
		// Scanner in getText.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(getFile()))) {
			writer.write(text);
		} catch (IOException e) {
			Dialogs.handleException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrite the editor's content with some specified content
	 * 
	 * @param toWrite the new text of the editor
	 */
	public void overWriteEditorContents(String toWrite) {
		if (editor != null && editor.mainEditor != null) {
			editor.mainEditor.clear();
			editor.mainEditor.insertText(0, toWrite);		
			editor.mainEditor.doHighlighting();
			// Version and lastSave are both set to 0, so the replaced content counts as saved.
			editor.mainEditor.versionNumber = 0;
			lastSave = 0;			
		}
	}
	
	/**
	 * Gets the actual java.io.File that this document represents
	 * 
	 * @return the file
	 */
	public File getFile() {
		// Resolves to projectDir/solutionName/filePrefix/documentName, e.g.
		// projectDir/Demo/MIF/rom.mif.
		Path filePath = Paths.get(solution.projectDir.getPath(), solution.solutionName, filePrefix, documentName);		
		return filePath.toFile();
	}
	
	public boolean isOpen() {
		return editor != null;
	}
	
	public int getVersionNumber() {
		if (isOpen()) {
			return editor.mainEditor.versionNumber;
		}
		
		// -1 while closed, matching the initial lastSave.
		return -1;
	}
	
	@Override
	public void setError(AssemblerException toSet) {
		if (isOpen()) {
			editor.mainEditor.setError(toSet);
		}
	}

	@Override
	public void clearError() {
		if (isOpen()) {
			editor.mainEditor.clearError();
		}		
	}
	
	@Override
	public void addErrorUnderline(List<Token> badTokens) {
		if (isOpen()) {
			editor.mainEditor.addErrorUnderline(badTokens);
		}
	}
	
	@Override
	public void setFontSize() {
		if (isOpen()) {
			editor.mainEditor.setFontSize();
		}		
	}
	
	/**
	 * Returns the line numbers for which the user has created a breakpoint in the document
	 * This is necessary for assigning breakpoints when the file is reloaded after the simulator is updated
	 * 
	 * @return the list of breakpoint numbers (line numbers) the user has set
	 */
	public List<Integer> getBreakpoints() {
		if (isOpen()) {
			return editor.mainEditor.getBreakpoints();
		} else {
			// A closed file reports no breakpoints; a new empty list is returned each time.
			return new ArrayList<Integer>();
		}
	}

	public void updateFontSize() {
		if (isOpen())
			editor.mainEditor.setFontSize();
	}
}
