package gcpu.frontend;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;

/**
 * Label extension that holds both a normal label and circle.
 * Calling {@code BreakpointLabel#setVisible} and clicking
 * the label toggles the circle.
 */
public class BreakpointLabel extends Label {

    private static final Insets DEFAULT_INSETS = new Insets(0.0, 5.0, 0.0, 5.0);
    private static final Paint DEFAULT_TEXT_FILL = Color.web("#666");
    private static final Font DEFAULT_FONT = Font.font("monospace", FontPosture.REGULAR, 11);
    private static final Background DEFAULT_BACKGROUND = new Background(new BackgroundFill(Color.web("#D3D3D3"), null, null));
    private static final Background ERR_BACKGROUND = new Background(new BackgroundFill(Color.web("#DE9F9F"), null, null));
    
    private Circle bkpt;
    
    public void setVisible() {
    	bkpt.setVisible(true);
    }
    
    public void clearVisible() {
    	bkpt.setVisible(false);
    }
    
    /**
     * isRed and isActive choose the red background. The circle is always in the graphic, shown
     * when isVisible is true, and setVisible and clearVisible toggle that same circle.
     */
    public BreakpointLabel(boolean isRed, boolean isVisible, boolean isActive) {
    	bkpt = new Circle();
    	bkpt.setFill(Color.DARKRED);
        bkpt.setRadius(7.0);
        bkpt.setVisible(isVisible);
        
        setOpacity(1.0);
        setCursor(Cursor.HAND);
        StackPane graphic = new StackPane();
        graphic.getChildren().add(bkpt);
        if (isActive) {
        // The active-breakpoint arrow is stacked over the circle in the same cell.
        graphic.getChildren().add(new ImageView(Icons.arrowBkpt));
        }
        setGraphic(graphic);
        
        setFont(DEFAULT_FONT);
        if (!isRed && !isActive) {
        	setBackground(DEFAULT_BACKGROUND);
        } else {
        	setBackground(ERR_BACKGROUND);
        }
        setTextFill(DEFAULT_TEXT_FILL);
        
        setPadding(DEFAULT_INSETS);
        // The graphic sits to the right of the line number, next to the code.
        setContentDisplay(ContentDisplay.RIGHT);
        setAlignment(Pos.CENTER_RIGHT);
        setGraphicTextGap(7);
        
        getStyleClass().add("lineno");
        setWrapText(true);
    }
    
    
}
