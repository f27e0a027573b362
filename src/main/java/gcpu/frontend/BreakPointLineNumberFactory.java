package gcpu.frontend;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.IntFunction;

import javafx.scene.Node;

import org.fxmisc.richtext.model.Paragraph;
import org.fxmisc.richtext.model.StyleSpan;
import org.reactfx.collection.LiveList;
import org.reactfx.value.Val;

/**
 * Converts a {@link AssemblerCodeEditor} into 
 * {@link BreakpointLabel} that represent the breakpoints
 * of each line within the code editor
 * @param <PS>
 */
public class BreakPointLineNumberFactory<PS> implements IntFunction<Node> {
    
    private final Val<Integer> nParagraphs;
    private final IntFunction<String> format;
    private AssemblerCodeEditor area;
    
    /**
     * Gets a breakpoint line number factory for a given {@link AssemblerCodeEditor}
     * @param area
     * @return
     */
    public static IntFunction<Node> get(AssemblerCodeEditor area) {
        // The default pads to the width of the largest number. For example, 3 digits gives
        // "%1$3s", so line 7 shows as "  7".
        return get(area, digits -> "%1$" + digits + "s");
    }
    
    /**
     * Gets a breakpoint line number factory with a custom line number format.
     * @param <PS>
     * @param area
     * @param format String.format
     * @return
     */
    public static <PS> IntFunction<Node> get(
    		AssemblerCodeEditor area,
            IntFunction<String> format) {
        return new BreakPointLineNumberFactory<PS>(area, format);
    }
    
    private BreakPointLineNumberFactory(
    		AssemblerCodeEditor area,
    		IntFunction<String> format) {
        this.area = area;
    	// A live paragraph count, so every label reformats when lines are added or removed.
    	nParagraphs = LiveList.sizeOf(area.getParagraphs());
        this.format = format;
    }
    
    @Override
    public Node apply(int idx) {
        // Labels are 1-based, while idx is the 0-based paragraph.
        Val<String> formatted = nParagraphs.map(n -> format(idx+1, n));
        
        Paragraph<Collection<String>, String, Collection<String>> pre = area.getParagraphs().get(idx);
        boolean hasError = false;
        boolean bkpt = area.isActiveBreakPoint(idx);
        
        // The background turns red if any span carries "error" or if the line is the active
        // breakpoint.
        for (StyleSpan<Collection<String>> s : pre.getStyleSpans()) {
            if (s.getStyle().contains("error") || bkpt) {
                hasError = true;
                break;
            }
        }
        BreakpointLabel lineNo = new BreakpointLabel(hasError, pre.getParagraphStyle().contains("bkpt"), bkpt);
      

        // The binding only updates while the label is showing.
        lineNo.textProperty().bind(formatted.conditionOnShowing(lineNo));
        
        /**
         * Updating breakpoints:
         * @param ME mouse event
         */
        lineNo.setOnMouseClicked(ME -> {
        	// Errors are cleared and hints rescheduled before the breakpoint changes.
        	area.scheduleHints();
        	Paragraph<Collection<String>, String, Collection<String>> ofInterest  =  area.getParagraphs().get(idx);
        	boolean verified = false;
        	for (StyleSpan<Collection<String>> s : ofInterest.getStyleSpans()) {
        		Collection<String> styleSet  = s.getStyle();
        		// Only lines with a keyword or activeBkpt style may receive a breakpoint.
        		if (styleSet.contains("keyword") || styleSet.contains("activeBkpt")) {
        			verified= true;
        			break;
        		}
        	}
        	//Underlying style to add to
        	HashSet<String> style = new HashSet<String>(ofInterest.getParagraphStyle());
			
        	//Only add breakpoints on lines with instructions/directives
        	if (verified && !style.contains("bkpt")) {
        		
        		if (verified) {
        			style.add("bkpt");
            		area.setParagraphStyle(idx, style);
            		lineNo.setVisible();
            		area.doHighlighting(idx);
        		}
        	} else {
        		// Any other click removes the breakpoint, whether it was set or the line is not
        		// eligible.
        		style.remove("bkpt");
                area.setParagraphStyle(idx, style);
                lineNo.clearVisible();
                area.doHighlighting(idx);
        	}
            // The facade is notified after both adding and removing.
            area.registerBreakpoint();
        });

        return lineNo;
    }
    
    /**
     * Formats a line number, padded to the width of the largest line number
     * @param x
     * @param max
     * @return
     */
    private String format(int x, int max) {
        // This is the digit count of max. For example, 120 lines gives 3.
        int digits = (int) Math.floor(Math.log10(max)) + 1;
        return String.format(format.apply(digits), x);
    }
    
}
