/*
 * Renders a window of simulated RAM as a grid: one address-label column followed by formatted data
 * cells, starting at a scrollable offset. display rebuilds the whole grid from the hardware on
 * each call, including on every resize. Double-clicking a cell swaps it for an expression field;
 * Enter or loss of focus writes the parsed value to memory through the facade and puts the cell
 * back.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.simulator.HardwareExtension;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class AddressView extends GridPane {

    /**
     * Address of the first data cell in the top row; it may be negative or past RAM, because
     * display wraps it with floorMod.
     */
    public int offSet = 0;

    /**
     * Locks the grid to its scroll pane's size and redraws on every height or width change, so the
     * row and column counts follow the available space.
     */
    public AddressView(ScrollPane parent, GuiFacade facade) {
        maxWidthProperty().bind(parent.widthProperty());
        maxHeightProperty().bind(parent.heightProperty());
        minWidthProperty().bind(parent.widthProperty());
        minHeightProperty().bind(parent.heightProperty());
        heightProperty().addListener((o, old, newV) -> display(facade, facade.getSimulationHardware()));
        widthProperty().addListener(o -> display(facade, facade.getSimulationHardware()));
        setBorder(Border.EMPTY);
        setPadding(new Insets(5, 5, 0, 0));
    }

    /**
     * An invalid expression (null) leaves memory and the cell unchanged; otherwise only the first
     * parsed value is stored, wrapped in Data with an empty list.
     */
    public void commitEdit(ExpressionTextField field, Text textRef, GuiFacade facade, int address) {
        int[] exp = field.isValidExpression(facade, false);

        if (exp != null) {
            try {
                facade.setMemory(address, new Data(exp[0], new ArrayList<>()));
                textRef.setText(facade.formatStringPrefixed(exp[0], 2));
                facade.kickOffUpdateSimulationViews();
            } catch (AssemblerException e) {
                textRef.setText("");
                facade.kickOffUpdateSimulationViews();
            }
        }
    }

    /**
     * Cell size in pixels, used both for the row and column constraints and for working out how
     * many cells fit.
     */
    private static int cellWidth = 30, cellHeight = 20;

    public void display(GuiFacade facade, HardwareExtension hardware) {
        if (hardware == null) {
            return;
        }

        // Reserves 55 px of width and 10 px of height from the pane size before fitting cells.
        double width = getWidth() - 55, height = getHeight() - 10;

        // The column count includes the address column and is capped at 17 (16 data cells); rows
        // are capped at 8. A width of 400 gives (400-55)/30 = 11 columns, so 10 data cells per
        // row.
        int numCols = Math.min(17, (int) ((0.005 + width) / cellWidth)), numRows = Math.min(8, (int) ((0.005 + height) / cellHeight));

        // Everything is rebuilt from scratch, so any open edit field is discarded.
        getChildren().clear();
        getColumnConstraints().clear();
        getRowConstraints().clear();
        setAlignment(Pos.CENTER);
        for (int i = 0; i < numRows; i++) {
            getRowConstraints().add(new RowConstraints(cellHeight));

            // Constraints are added only while building the first row, so each column gets exactly
            // one; the address column is 15 px wider than a cell.
            if (i == 0) {
                getColumnConstraints().add(new ColumnConstraints(cellWidth + 15));
            }

            // Each row starts numCols-1 addresses after the previous one, wrapped to RAM size:
            // with 10 data cells, offSet 5 and ramEnd 255, row 2 starts at 25; offSet -10 makes
            // row 0 start at 246.
            int address = Math.floorMod(((numCols - 1) * i) + offSet, 1 + hardware.getRamEnd());
            Text addressText = new Text(facade.formatStringPrefixed(address, 4));
            TextFlow addressContainer = new TextFlow();
            addressContainer.setTextAlignment(TextAlignment.RIGHT);
            addressContainer.setPadding(new Insets(0, 5, 0, 0));
            addressContainer.setBorder(new Border(new BorderStroke(Color.DARKGRAY,
                    BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 2, 0, 0))));
            addressText.setFill(Color.DARKGRAY);
            addressText.setFont(Font.font("Courier New", FontWeight.BLACK, 12));
            addressContainer.getChildren().add(addressText);
            add(addressContainer, 0, i);
            for (int a = 1; a < numCols; a++) {
                if (i == 0) {
                    // The first data column gets 3 extra pixels, beside the address column's
                    // border.
                    if (a == 1) {
                        getColumnConstraints().add(new ColumnConstraints(cellWidth + 3));
                    } else {
                        getColumnConstraints().add(new ColumnConstraints(cellWidth));
                    }
                }

                TextFlow container = new TextFlow();
                // Each cell wraps on its own, so a row that crosses ramEnd continues from address
                // 0.
                int finalAddress = Math.floorMod(address + (a - 1), 1 + hardware.getRamEnd());

                Data fetched = hardware.secureLoad(finalAddress);

                Text textRef;
                // An address with no stored Data shows the hardware's default memory value
                // instead.
                if (fetched == null) {
                    textRef = new Text(facade.formatStringPrefixed(hardware.getDefaultMemoryValue(), 2));
                } else {
                    textRef = new Text(facade.formatStringPrefixed(fetched, 2));
                }

                container.setTextAlignment(TextAlignment.CENTER);

                textRef.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));

                container.getChildren().add(textRef);
                // Copies of the loop indexes, so the lambdas can put the cell back at the same
                // grid position.
                int finalA = a, finalI = i;
                container.setOnMouseClicked(ME -> {
                    if (ME.getClickCount() >= 2) {
                        //Toggle zoomed into an edit mode
                        getChildren().removeAll(container);
                        ExpressionTextField toUse = new ExpressionTextField(facade, false);
                        toUse.setMinWidth(40);
                        toUse.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));
                        toUse.setAlignment(Pos.CENTER);
                        toUse.setTranslateY(-4);
                        toUse.setTranslateX(-4);
                        toUse.setText(textRef.getText());
                        toUse.focusedProperty().addListener((evt, old, newV) -> {
                            // Since a change listener fires only on a change, both conditions
                            // amount to focus having been lost.
                            if (!newV || old) { //If the box has lost focus
                                commitEdit(toUse, textRef, facade, finalAddress);
                                getChildren().removeAll(toUse);
                                getChildren().removeAll(container);
                                add(container, finalA, finalI);
                            }
                        });
                        // Enter commits and restores the cell in the same way as losing focus.
                        toUse.setOnKeyPressed(KE -> {
                            if (KE.getCode().getCode() == KeyCode.ENTER.getCode()) {
                                commitEdit(toUse, textRef, facade, finalAddress);
                                getChildren().removeAll(toUse);
                                getChildren().removeAll(container);
                                add(container, finalA, finalI);
                            }
                        });
                        // While editing, the field takes the cell's grid slot; the cell object is
                        // kept and re-added afterwards.
                        add(toUse, finalA, finalI);
                    }
                });
                add(container, a, i);
            }
        }
    }
}
