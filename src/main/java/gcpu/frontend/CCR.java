/*
 * Shows a two-flag condition code display, Z and N, whose state is read from the register A passed
 * in rather than from this register's own value. Each call to getView rebuilds both labels from
 * A's current contents, so the result is a snapshot and must be requested again to reflect later
 * changes. A lit flag is white text on a forest green fill, while an unlit one is black text with
 * a dark gray outline. The register cannot be edited from the GUI.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

class CCR extends Register {

    /**
     * Register whose value drives both flags; the flags themselves are never stored here.
     */
    private Register A;

    public CCR(Register A, TreeView<String> parent, String name, GuiFacade facade, boolean isWord, int offset) {
        super(parent, name, facade, isWord, offset);
        this.A = A;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Node getView() {

        HBox container = new HBox();
        container.setSpacing(7);

        // Converting A's value to Data gives bit access for the N flag; an AssemblerException from
        // the conversion becomes a RuntimeException, so getView declares no checked exceptions.
        Data valueA = null;
        try {
            valueA = new Data(this.A.getData(), new ArrayList<>());
        } catch (AssemblerException E) { //Rethrown unchecked
            throw new RuntimeException(E);
        }

        Label zeroFlag = new Label("Z");
        zeroFlag.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));

        Label negativeFlag = new Label("N");
        negativeFlag.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));

        // Z is lit only when A holds exactly 0: a value of 0 lights it, and 1 leaves it dark.
        if(this.A.getData() == 0) {
            zeroFlag.setPadding(new Insets(3, 8,3, 8));
            zeroFlag.setBackground(new Background(new BackgroundFill(Color.FORESTGREEN, null, null)));
            zeroFlag.setTextFill(Color.WHITE);
            zeroFlag.setBorder(new Border(new BorderStroke(Color.FORESTGREEN, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        } else {
            zeroFlag.setPadding(new Insets(3, 8,3, 8));
            zeroFlag.setBackground(new Background(new BackgroundFill(null, null, null)));
            zeroFlag.setTextFill(Color.BLACK);
            zeroFlag.setBorder(new Border(new BorderStroke(Color.DARKGRAY, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        }

        // N is lit when the first entry of A's bit array is 1, while the Z test above uses the
        // plain integer instead.
        if(valueA.bits[0] == 1) {
            negativeFlag.setPadding(new Insets(3, 8,3, 8));
            negativeFlag.setBackground(new Background(new BackgroundFill(Color.FORESTGREEN, null, null)));
            negativeFlag.setTextFill(Color.WHITE);
            negativeFlag.setBorder(new Border(new BorderStroke(Color.FORESTGREEN, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        } else {
            negativeFlag.setPadding(new Insets(3, 8,3, 8));
            negativeFlag.setBackground(new Background(new BackgroundFill(null, null, null)));
            negativeFlag.setTextFill(Color.BLACK);
            negativeFlag.setBorder(new Border(new BorderStroke(Color.DARKGRAY, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        }

        container.getChildren().add(zeroFlag);
        container.getChildren().add(negativeFlag);

        return container;

    }

}
