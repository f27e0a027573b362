/*
 * Syntax-highlights MIF text one paragraph at a time on top of the assembler editor, and asks the
 * facade for hints directly. doHighlighting walks the line left to right, with textPtr marking the
 * start of text not yet styled. Two dashes make the rest of the line a comment, '%' opens and
 * closes a comment span, and ':' outside a comment is styled as a keyword. Every style is queued
 * through Platform.runLater, so it lands later on the FX thread in posting order. Active
 * breakpoint ranges from the facade are queued last so they sit over the other styles.
 */
package gcpu.frontend;

import gcpu.backend.assembler.Token;
import gcpu.project.CodeFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;

//MifCodeEditor subclasses the AssemblerCodeEditor class and overrides the appropriate methods in order to change its behavior
//from the behavior of the AssemblerCodeEditor.
public class MifCodeEditor extends AssemblerCodeEditor {
    public MifCodeEditor(GuiFacade toUpdate, CodeFile file) {
        super(toUpdate, file);
    }

    //Overridden to direclty pass information to Facade.
    @Override
    public void scheduleHints() {
        // Highlighting is redone only when an error was flagged; the error and its popup are then
        // cleared before the facade is asked for hints for this version of the file.
        if (currentError!=null)
            doHighlighting();
        currentError=null;
        popup.hide();
        facade.scheduleHints(this,versionNumber,file);
    }

    //Overridden maintain syntax highlighing of MIF files.
    @Override
    public List<FormatToken> doHighlighting(int currentParagraph) {
        // Out-of-range paragraph indices and, below, empty lines return without queuing any style.
        if (currentParagraph>=getParagraphs().size() || currentParagraph<0)
            return null;
        String content=getParagraph(currentParagraph).getText();
        boolean isComment=false;

        if (content.length()==0)
            return null;

        //Work out which coloumns need to be highighted due to the presence of breakpoints.
        List<Integer> lineNumsWithBreakpoints=new ArrayList<>();
        List<Integer> colStartWithBreakpoint=new ArrayList<>();
        List<Integer> colEndWithBreakpoint=new ArrayList<>();

        // Each inner list is the tokens of one breakpoint. The smallest and largest tokens by
        // their natural order bound its range, and the line comes from the smallest. Example: min
        // colNo 4, max colNo 10 with content "FF" gives columns 4 to 12.
        List<List<Token>> bkpts=facade.getActiveBreakpointTokens(file);

        if (bkpts!=null) {
            for (List<Token> toParse : bkpts) {
                Token min = Collections.min(toParse);
                Token max = Collections.max(toParse);
                lineNumsWithBreakpoints.add(min.lineNo);
                colStartWithBreakpoint.add(min.colNo);
                colEndWithBreakpoint.add(max.colNo + max.content.length());
            }
        }

        // Every staticAdd call below receives base, so when it holds "bkpt" each queued style
        // keeps the breakpoint background of the line.
        Collection base=new ArrayList<>();

        //Keep the breakpoint background on this line if a breakpoint exists.
        if (getParagraph(currentParagraph).getParagraphStyle().contains("bkpt"))
            base.add("bkpt");

        // Invariant: every character before textPtr already has a style queued.
        int textPtr=0;
        for (int i = 0; i < content.length(); i++) {
            final char toExamine=content.charAt(i);
            // The i+1 bound check stops a lone trailing '-' from reading past the end; this test
            // runs before the '%' handling, even inside an open '%' span.
            if ((toExamine == '-') && i + 1 < content.length() && content.charAt(i + 1) == '-') {
                //Mark as comment if relevant.
                final int commentStart = i;
                if (textPtr != i) {

                    // The lambdas run later and need effectively final copies, which is why each
                    // index is copied before it is captured.
                    final int segmentStart=textPtr;
                    //Apply styling to previous text:
                    Platform.runLater(
                            ()->setStyle(currentParagraph,segmentStart,commentStart,staticAdd(base,"text")));
                }
                    //Apply styling to the content as new comment:
                    Platform.runLater(
                            () -> setStyle(currentParagraph, commentStart, content.length(), staticAdd(base, "comment")));
                // Moving textPtr to the end makes the trailing-text step below skip, and the break
                // ends the scan.
                textPtr=content.length();
                break;
            } else {
                if (toExamine=='%') {
                    // Opening and closing '%' are both inside the comment span. For "a %x% b": at
                    // i=2, text 0..2 is styled and textPtr=2; at i=4, comment 2..5 is styled and
                    // textPtr=5; the tail 5..7 is styled as text after the loop.
                    if (isComment) {
                        isComment=false;
                        final int commentEnd=i+1;
                        final int segmentStart=textPtr;
                        Platform.runLater(
                                ()->setStyle(currentParagraph,segmentStart,commentEnd,staticAdd(base,"comment")));
                        textPtr=i+1;
                    } else {
                        isComment = true;
                        if (textPtr!=i) {
                            final int segmentEnd=i;
                            final int segmentStart=textPtr;
                            Platform.runLater(
                                    () -> setStyle(currentParagraph, segmentStart, segmentEnd, staticAdd(base, "text")));
                        }
                        textPtr=i;
                    }
                } else if (toExamine==':' && !isComment) {

                    if (textPtr!=i) {
                        final int segmentEnd=i;
                        final int segmentStart=textPtr;
                        Platform.runLater(
                                ()->setStyle(currentParagraph,segmentStart,segmentEnd,staticAdd(base,"text")));
                    }
                    final int keywordStart=i;
                    Platform.runLater(
                            ()->setStyle(currentParagraph,keywordStart,keywordStart+1,staticAdd(base,"keyword")));
                    textPtr=i+1;
                }
            }
        }

        // With an unclosed '%', text from it to the end of the line gets no style from this
        // method.
        if (textPtr!=content.length() && !isComment) {
            final int regularTextStart=textPtr;
            Platform.runLater(
                    ()->setStyle(currentParagraph,regularTextStart,content.length(),staticAdd(base,"text")));
        }

        //Apply styling for toggled breakpoints:
        for (int bkptIndex=0; bkptIndex<lineNumsWithBreakpoints.size(); bkptIndex++) {
            // Token line numbers are compared directly against the paragraph index.
            if (lineNumsWithBreakpoints.get(bkptIndex)==currentParagraph) {
                final int finalBkptIndex=bkptIndex;
                Platform.runLater(
                        ()->setStyle(currentParagraph,colStartWithBreakpoint.get(finalBkptIndex),colEndWithBreakpoint.get(finalBkptIndex),staticAdd(base,"activeBkpt")));
            }
        }

       // Returns null on every path, so callers get no FormatToken list and all styling comes from
       // the queued setStyle calls.
       return null;
    }

    @Override
    public boolean enforceSpacing() {
        return false;
    }
}
