/*
 * Stacks the assembler editor, inside a virtualized scroll pane, over a border pane whose left
 * side holds a 56-pixel light gray strip. Both layers sit in one white StackPane, so the strip
 * lies beneath the editor's left edge.
 */
package gcpu.frontend;

import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.fxmisc.flowless.VirtualizedScrollPane;

public class CodeEditorWrapper extends StackPane {

    public AssemblerCodeEditor mainEditor;
    public GuiFacade facade;

    public CodeEditorWrapper(GuiFacade facade, AssemblerCodeEditor mainEditor) {

        this.mainEditor = mainEditor;
        this.facade = facade;

        BorderPane miniWrapper = new BorderPane();

        Rectangle backgroundPane = new Rectangle();
        backgroundPane.setX(0);
        backgroundPane.setY(0);
        backgroundPane.setWidth(56);
        backgroundPane.setFill(Color.LIGHTGRAY);
        // Binding the height to the border pane keeps the strip full height as the wrapper
        // resizes.
        backgroundPane.heightProperty().bind(miniWrapper.heightProperty());
        miniWrapper.setLeft(backgroundPane);
        getChildren().add(miniWrapper);

        VBox container = new VBox();
        container.getChildren().add(new VirtualizedScrollPane(mainEditor));

        this.getChildren().add(container);

        // The editor's preferred height follows the wrapper's, so sizing the wrapper sizes the
        // editor.
        mainEditor.prefHeightProperty().bind(this.prefHeightProperty());

        this.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));

    }

}
