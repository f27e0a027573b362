/*
 * A text field that outlines itself in blue when its text evaluates, at a breakpoint, to a value
 * that fits a word or a byte, and in red otherwise. No border is set until the text first changes.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;

import java.util.ArrayList;

import javafx.scene.control.TextField;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.paint.Color;

public class ExpressionTextField extends TextField {

    public ExpressionTextField(GuiFacade facade, boolean isWord) {
        // The border is redrawn on every change of the text, so the color always reflects it.
        this.textProperty().addListener((observable, oldText, newText) -> {
            this.drawBorder(facade, isWord);
        });
    }

    /**
     * Returns a one-element array holding the value, or null when there is no breakpoint, the text
     * is empty, or evaluation or the range check throws AssemblerException. The array lets a valid
     * result of 0 differ from failure.
     */
    public int[] isValidExpression(GuiFacade facade, boolean isWord) {

        try {

            if (!facade.isAtBreakpoint()) { //Il faut faire un breakpoint.
                return null;
            }

            if (this.getText().length() <= 0) {
                return null;
            }

            int result = facade.evaluateExpression(this.getText());

            if (isWord) {
                Data.assertValidWord(result, new ArrayList<>());
            } else {
                Data.assertValidByte(result, new ArrayList<>());
            }

            return new int[]{result};

        } catch (AssemblerException e) {
            return null;
        }

    }

    /**
     * Red also shows whenever the simulation is not at a breakpoint, even for text that would
     * evaluate.
     */
    public void drawBorder(GuiFacade facade, boolean isWord) {

        int[] result = this.isValidExpression(facade, isWord);

        if (result == null) {
            this.setBorder(new Border(new BorderStroke(Color.RED, BorderStrokeStyle.SOLID, null, BorderStroke.THIN)));
        } else {
            this.setBorder(new Border(new BorderStroke(Color.BLUE, BorderStrokeStyle.SOLID, null, BorderStroke.THIN)));
        }

    }

}
