package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.contracts.CodeEditorInterface;
import gcpu.project.CodeFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.stage.Popup;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.event.MouseOverTextEvent;
import org.fxmisc.richtext.model.Paragraph;

/**
 * Extended {@link CodeArea} with additional assembly specific formatting
 * and error pop ups.
 */
public class AssemblerCodeEditor extends CodeArea implements CodeEditorInterface {
	/**
	 * The error shown in the hover pop up; null means no error, and the mouse handler then shows
	 * nothing.
	 */
	protected AssemblerException currentError;
	/**
	 * Lines currently underlined as errors. clearError and addErrorUnderline redraw these and then
	 * forget them.
	 */
	private transient List<Integer> lastLines;
	/**
	 * Bumped on every text change and passed with each hint request, so a request can be matched
	 * to the text it was made for.
	 */
	public volatile int versionNumber;
	protected Popup popup;
	protected GuiFacade facade;
	protected CodeFile file;

	/**
	 * Clears any underlines. Also hides error pop up. 
	 */
	@Override
	public void clearError() {
		// The hide is posted to the FX thread, so the state reset below happens before the pop up
		// actually disappears.
		Platform.runLater(() -> {
			popup.hide();
		});
		currentError = null;
		// Re-highlighting resets each line to its base style, which removes the old underline.
		for (int i : lastLines) {
			doHighlighting(i);
		}
		lastLines.clear();
	}
	
	public void clearBkpt(int line) {
		// Works on a copy of the style list so that only the new list passed to setParagraphStyle
		// lacks activeBkpt.
		List<String> newS = new ArrayList<>(getParagraph(line).getParagraphStyle());
		newS.remove("activeBkpt");
		setParagraphStyle(line, newS);
	}
	
	/**
	 * @return any underlying {@link AssemblerException}. null means no error
	 */
	public AssemblerException getErrors() {
		return currentError;
	}

	/**
	 * Pop up version of {@code addErrorUnderline}
	 * @param toSet
	 */
	@Override
	public void setError(AssemblerException toSet) {
		this.currentError = toSet;
	}

	/**
	 * Checks if given line number is for a line with an active breakpoint
	 * @param idx zero-based line number
	 * @return
	 */
	public boolean isActiveBreakPoint(int idx) {

		// A null set means no breakpoints are known for this file, which counts as not active.
		TreeSet<Integer> toParse =  facade.getActiveBreakPoints(file);
		return toParse != null && toParse.contains(idx);
	}

	/**
	 * Clears current errors and hands hint generation to the facade.
	 */
	public void scheduleHints() {
		// Old underlines are cleared before new hints are requested for the current version.
		clearError();
		facade.scheduleHints(this, versionNumber, file);
	}

	/**
	 * whitespace or '#' characters
	 * @param c character
	 * @return
	 */
	public static boolean isDelimiter(char c) {
		// '#' also ends a token, so "a#b" highlights as two tokens.
		return Character.isWhitespace(c) || c == '#';
	}


	/**
	 * Gets a list of all lines with set breakpoints. A line or an index
	 * is interpreted here as a (0-based) paragraph number
	 * @return
	 */
	public List<Integer> getBreakpoints() {
		List<Integer> toReturn = new ArrayList<>();
		for (int i = 0; i < getParagraphs().size(); i++) {
			// "bkpt" is a paragraph style set by clicking the line number. "activeBkpt" is only a
			// text style.
			if (getParagraphs().get(i).getParagraphStyle().contains("bkpt")) {
				toReturn.add(i);
			}
		}
		return toReturn;
	}
	
	/**
	 * When breakpoints are changed, the code editor will notify the respective facade
	 */
	public void registerBreakpoint() {
		facade.onBreakpointChange(this);
	}

	@Override
	public void setFontSize() {
		setStyle("-fx-font-size: " + facade.getCodeFontSize() + "pt;");
	}

	public boolean enforceSpacing() {
		return true;
	}
	
	
	/**
	 * Creates a new, blank {@link AssemblerCodeEditor}
	 * @param toUpdate backing facade
	 */
	public AssemblerCodeEditor(GuiFacade toUpdate, CodeFile file) {
		this.facade = toUpdate;
		this.file = file;
		lastLines = new ArrayList<>();
		setFontSize();

		Pattern whiteSpace = Pattern.compile( "^\\s+" );

		setParagraphGraphicFactory(BreakPointLineNumberFactory.get(this));
		// The error pop up appears after the mouse rests on text for 500 ms.
		setMouseOverTextDelay(Duration.ofMillis(500));
		popup = new Popup();


		Label popupMsg = new Label();
		popupMsg.setStyle(
				"-fx-background-color: black;"
						+ "-fx-text-fill: white;"
						+ "-fx-padding: 5;");

		popup.getContent().add(popupMsg);

		//Both code and editor listener are updated
		textProperty().addListener((cl, old, newVal) -> {
			// The version is bumped before scheduleHints so the request carries the new number.
			versionNumber++;

			facade.enableSave();
			facade.enableBuildIfTopLevelSet();

			scheduleHints();
		});

		addEventHandler(MouseOverTextEvent.MOUSE_OVER_TEXT_BEGIN, e -> {
			int hitIndex = e.getCharacterIndex();
			//Is the current line marked with an error
			if (currentError != null) {
				//Entire line is highlighted
				if (lastLines.size() > 0) {
					// Whole-line mode: when lines were recorded, hovering anywhere on one of them
					// shows the message.
					for (int line : lastLines) {
						int absIndex0 = getAbsolutePosition(line, 0);
						// The range runs from column 0 to the last character, both inclusive.
						int absIndex1 = getAbsolutePosition(line, getParagraph(line).length() - 1);
						if (hitIndex >= absIndex0 && hitIndex <= absIndex1) {
							Point2D pos = e.getScreenPosition();
							popupMsg.setText(currentError.getMessage());
							// The pop up is shown 10 pixels below the pointer so it does not cover
							// the hovered text.
							popup.show(this, pos.getX(), pos.getY() + 10);
							break;
						}
					}
				} else {
					// Token mode: the range includes one position past the token's end. There is
					// no break, so overlapping tokens show the same message again.
					for (Token t : currentError.source) {
						int absIndex = getAbsolutePosition(t.lineNo, t.colNo);
						if (hitIndex >= absIndex && hitIndex <= absIndex + t.content.length()) {
							Point2D pos = e.getScreenPosition();
							popupMsg.setText(currentError.getMessage());
							popup.show(this, pos.getX(), pos.getY() + 10);

						}

					}
				}
			}
		});

		//Hide error pop up once the mouse is off text
		addEventHandler(MouseOverTextEvent.MOUSE_OVER_TEXT_END, e -> {
			popup.hide();
		});


		focusedProperty().addListener((obs, oldVal, newVal) -> {
			// Only gaining focus updates the facade. Losing focus leaves its focused editor
			// unchanged.
			if (newVal == true) {
				facade.setFocusedEditor(this);
			}
		});
		selectedTextProperty().addListener((observable, old, newStr) -> {
			// Read-only editors leave the facade's cut and copy state alone.
			if (!isEditable()) {
				return;
			}
			facade.setFocusedEditor(this);
			if (newStr.length() > 0) {
				facade.enableCutCopy();
			} else {
				facade.disableCutCopy();
			}
		});
		redoAvailableProperty().addListener((observable, oldV, newV) -> {
			facade.setFocusedEditor(this);
			if (newV) {
				facade.enableRedo();
			} else {
				facade.disableRedo();
			}
		});
		undoAvailableProperty().addListener((observable, oldV, newV) -> {
			facade.setFocusedEditor(this);
			if (newV) {
				facade.enableUndo();
			} else {
				facade.disableUndo();
			}
		});
		//Undo and redo events handled differently
		getUndoManager().performingActionProperty().addListener((observable, oldV, newV) -> {
			//Wait for this change to work its way to the model
			Platform.runLater(() -> doHighlighting());
		});

		//Text is modified based on certain special key codes
		addEventHandler(KeyEvent.KEY_PRESSED, KE -> {
			// Read-only editors get no automatic formatting.
			if (!isEditable()) {
				return;
			}

			// Both are snapshots. The deferred blocks below use them even if the caret moves
			// before they run.
			int currentParagraph = getCurrentParagraph();
			int caretPosition = getCaretPosition();
			if (KE.getCode() == KeyCode.ENTER) {
				// Re-highlights the paragraph just above the current one.
				doHighlighting(currentParagraph - 1);
				if (enforceSpacing()) {
					Platform.runLater(() -> {
						// Every new line starts with a tab at the captured caret position.
						insertText(caretPosition, "\t");
					});
				}
			}

			// A paste can change any number of lines, so the whole document is re-highlighted.
			if (KE.isControlDown() && KE.getCode() == KeyCode.V) {
				//Adding code from a paste may have huge consequences (potentially entire file).
				Platform.runLater(() -> doHighlighting());
			} else if (enforceSpacing()) {
				//Allow highlighting to complete
				Platform.runLater(() -> {
					// doHighlighting queues its style changes, and the inner block is queued after
					// them. The tab edits therefore run once those styles are applied.
					List<FormatToken> res = doHighlighting(currentParagraph);
					Platform.runLater(() -> {
						//Add tab after space or :
						if (KE.getCode() == KeyCode.SPACE || KE.getCode() == KeyCode.SEMICOLON) {
							//instruction or directive
							int prevIndex = getCaretColumn() - 1;
							// True only while the first token of the line is being examined.
							boolean first = true;


							for (FormatToken f : res) {
								// Matches a token that contains the typed column or ends right at
								// it. For example, a token at start 1 with content "add" matches
								// columns 1 to 4.
								if (f.start + f.content.length() >= prevIndex && f.start <= prevIndex) {
									int endChar = 0;

									boolean doReplace = f.isDirective() || f.isInstruction();
									endChar = f.start + f.content.length();

									String parContent = getParagraph(currentParagraph).getText();

									//New directive or instruction (space or semicolon activates this)
									if (doReplace && (f.start - 1 < 0 || parContent.charAt(f.start - 1) != '\t')) {
										// An instruction or directive not already preceded by a
										// tab gets one inserted, so its end shifts right by one.
										insertText(currentParagraph, f.start, "\t");
										endChar++;
									}

									//The instruction/directive preceding already exists (not new
									//identifier). So we attempt to backtrack
									if (!doReplace && first && f.isIdentifier()) {

										//we add a single tab at the end
										//This test detects if a tab already exists here as well
										if (endChar + 1 < parContent.length() && parContent.charAt(endChar + 1) == '\t') {
											// A leading identifier that already has a tab after
											// the typed character needs nothing more.
											return;
										}

										//Don't go backwards (row 0 check), would delete weird characters
										doReplace = true;
										//Replace a backtab (before the probable instruction/directive)
										if (f.start-1 >= 0 && parContent.charAt(f.start - 1) == '\t') {
											// The tab before a line-leading identifier is removed
											// so the identifier starts at column 0, and the caret
											// follows it back.
											deleteText(currentParagraph, f.start - 1, currentParagraph, f.start);
											endChar--;
											moveTo(currentParagraph, endChar);
										}
									} 
									
									//Add tab to makeup for the user's space they just typed
									if (doReplace && KE.getCode() == KeyCode.SPACE) {
										// The space just typed after the token becomes a tab. Only
										// the first matching token is handled, because of the
										// return below.
										replaceText(currentParagraph, endChar, currentParagraph, endChar + 1, "\t");
									}

									//We break here so we don't continue looking through the list
									//of tokens
									return;
								}
								first = false;
							}
						}
					});
				});
			}

		});
		// The first full highlight is deferred until construction is finished.
		Platform.runLater(() -> doHighlighting());
		// A background fill with no colour leaves the editor transparent.
		setBackground(new Background(new BackgroundFill(null, null, null)));
	}


	public void setDisabled() {
		// Disabling stops editing and turns off the facade's edit actions.
		super.setEditable(false);
		setOpacity(0.4);
		facade.disableRedo();
		facade.disableUndo();
		facade.disableCut();
		facade.disablePaste();
		facade.disableSave();
	}

	public void setEnabled() {
		super.setEditable(true);
		setOpacity(1.0);
		// Only undo, redo and cut/copy that are currently available are re-enabled.
		if (isUndoAvailable()) {
			facade.enableUndo();
		}
		if (isRedoAvailable()) {
			facade.enableRedo();
		}
		if (selectedTextProperty().getValue().length() > 0) {
			facade.enableCutCopy();
		}
		facade.enablePaste();
		facade.enableSave();
	}


	/**
	 * Returns a new collection holding the contents of base plus toAdd.
	 * A null base is treated as empty.
	 * @param base
	 * @param toAdd
	 * @return
	 */
	public static Collection staticAdd(Collection base, String toAdd) {
		// The result is always a new list and base is never modified, so the shared base can be
		// reused across deferred style calls.
		ArrayList toReturn = null;
		if (base == null) {
			toReturn = new ArrayList<>();
		} else {
			toReturn = new ArrayList<>(base);
		}
		toReturn.add(toAdd);
		return toReturn;
	}

	/**
	 * Highlights all lines
	 */
	public void doHighlighting() {
		for (int i = 0; i < getParagraphs().size(); i++) {
			doHighlighting(i);
		}
	}


	/**
	 * Main assembly formatting. Only lines that are currently 
	 * changed are redrawn. 
	 * @param currentParagraph 0-based line number
	 * @return Formatted tokens contained in formatted line
	 */
	public List<FormatToken> doHighlighting(int currentParagraph) {
		// Out-of-range lines return null rather than an empty list.
		if (currentParagraph >= getParagraphs().size() || currentParagraph < 0) {
			return null;
		}
		// The appended space ensures the line ends with a delimiter, so the last token is
		// formatted inside the loop.
		String content = getParagraph(currentParagraph).getText() + " ";
		boolean isComment = false;
		if (content.length() == 0) {
			return null;
		}

		List<Integer> lineNumsWithBreakpoints = new ArrayList<>();
		List<Integer> colStartWithBreakpoint = new ArrayList<>();
		List<Integer> colEndWithBreakpoint = new ArrayList<>();

		// For each active breakpoint, records the line of its lowest token and a column span from
		// that token's start to the end of its highest token. Empty token lists are skipped.
		List<List<Token>> bkpts = facade.getActiveBreakpointTokens(file);
		if (bkpts != null) {
			for (List<Token> toParse : bkpts) {
				if (toParse.size() < 1) {
					continue;
				}
				Token min = Collections.min(toParse);
				Token max = Collections.max(toParse);
				lineNumsWithBreakpoints.add(min.lineNo);
				colStartWithBreakpoint.add(min.colNo);
				colEndWithBreakpoint.add(max.colNo + max.content.length());
			}
		}

		// Every style applied to this line includes base, so a line with a breakpoint keeps "bkpt"
		// in its text styles.
		Collection base = new ArrayList();
		if (getParagraph(currentParagraph).getParagraphStyle().contains("bkpt")) {
			base.add("bkpt");
		}
		// The reset is queued first, so the comment and breakpoint styles queued below are applied
		// over it.
		Platform.runLater(() -> {
			setStyle(currentParagraph, 0, getText(currentParagraph).length(), base);  //resets all to ""
		});
		// A line starting with '*' is entirely a comment.
		if (content.charAt(0) == '*') {
			isComment = true;
		}

		FormatToken activeToken = null;
		List<FormatToken> tokens = new ArrayList<>();
		for (int i = 0; i < content.length(); i++) {

			char toExamine = content.charAt(i);
			// A ';' makes the rest of the line a comment. Any token in progress is formatted
			// before the comment style is queued.
			if (toExamine == ';') {
				isComment = true;
			}
			if (!isComment) {
				//Create token here
				if (!isDelimiter(toExamine)) {
					//Building up a new token
					if (activeToken == null) {
						activeToken = new FormatToken(i);
						tokens.add(activeToken);
					}
					activeToken.content.append(toExamine);
				} else { 
					//Finished building up a token
					if (activeToken != null) {
						activeToken.format(this, currentParagraph, base);
						activeToken = null;
					}
					//current is whitespace, so just skip it
				}
			} else {
				if (activeToken != null) {
					//We could be in the middle of something 
					activeToken.format(this, currentParagraph, base);
					activeToken = null;
				}
				int finalStartLine = i;
				Platform.runLater(() -> {
					// The comment style runs from the ';' or '*' to the end of the line.
					setStyle(currentParagraph, finalStartLine, getText(currentParagraph).length(), staticAdd(base, "comment"));
				});

				break;
			}
		}

		for (int a = 0; a < lineNumsWithBreakpoints.size(); a++) {
			if (lineNumsWithBreakpoints.get(a) == currentParagraph) {
				int finalA = a;
				Platform.runLater(() -> {
					setStyle(currentParagraph, colStartWithBreakpoint.get(finalA), colEndWithBreakpoint.get(finalA), staticAdd(base, "activeBkpt"));
				});
			}
		}

		return tokens;
	}

	/**
	 * Checks if a string contains any non-whitespace character
	 * @param s string
	 * @return
	 */
	public boolean containsNonSpace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper method that marks a red underline on a given bad token
	 * @param badTokens Token to mark as error
	 * @param lines Set of line numbers containing a portion of the token
	 */
	private void addErrorUnderlineHelper(List<Token> badTokens, TreeSet<Integer> lines) {

		// With no token lines, the last non-blank line is underlined instead and recorded for
		// later clearing.
		if (lines.size() == 0) {
			for (int i = getParagraphs().size() - 1; i >= 0; i--) {
				if (getParagraph(i).length() > 0 && containsNonSpace(getParagraph(i).getText())) {
					lastLines.add(i);
					setStyle(i, 0, getParagraph(i).length(), Collections.singleton("error"));
					return;
				}
			}
			return;
		}
		Token min = Collections.min(badTokens);
		Token max = Collections.max(badTokens);
		// min and max follow Token ordering. The underline runs from min's start to the end of
		// max's content, spanning every line in between.
		if (lines.size() == 1) {
			//Single line error
			setStyle(min.lineNo, min.colNo, max.colNo + max.content.length(), Collections.singleton("error"));
		} else if (lines.size() == 2) {
			//Two line error
			setStyle(min.lineNo, min.colNo, getParagraph(min.lineNo).length(), Collections.singleton("error"));
			setStyle(max.lineNo, 0, max.colNo + max.content.length(), Collections.singleton("error"));
		} else {
			//At least three lines.
			setStyle(min.lineNo, min.colNo, getParagraph(min.lineNo).length(), Collections.singleton("error"));
			for (int i = 1; i < max.lineNo - min.lineNo; i++) {
				setStyle(min.lineNo + i, 0, getParagraph(min.lineNo + i).length(), Collections.singleton("error"));
			}
			setStyle(max.lineNo, 0, max.colNo + max.content.length(), Collections.singleton("error"));
		}
	}

	/**
	 * Marks red underline on a given token's entire range
	 * @param badTokens Token to mark as error
	 */
	@Override
	public void addErrorUnderline(List<Token> badTokens) {
		// Previously underlined lines are redrawn along with the new ones, so old underlines
		// disappear.
		TreeSet<Integer> toRedraw = new TreeSet<>(lastLines);
		lastLines.clear();

		TreeSet<Integer> lines = new TreeSet<>();
		for (Token t : badTokens) {
			lines.add(t.lineNo);
			toRedraw.add(t.lineNo);
		}

		lastLines.addAll(lines);

		for (int line : toRedraw) {
			doHighlighting(line);
		}

		// Queued after the resets that the redraws above queue, so the underline is not wiped by
		// them.
		Platform.runLater(() -> {
			addErrorUnderlineHelper(badTokens, lines);
		});
	}

	public CodeFile getFile() {
		return file;
	}


}
