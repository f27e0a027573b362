/*
 * Edits the expression column of a watch table. startEdit puts a TextField in the cell, and
 * commitEdit stores its text, evaluates it at a breakpoint and fills the row's value and memory
 * columns. Emptying any row but the last removes it, and filling the last row appends a fresh one.
 * The table is cast to WatchView to reach its rows list, so the cell works only inside that table.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.simulator.HardwareExtension;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

class ExpressionCell extends TableCell<WatchData, String> {

    private GuiFacade facade;

    public ExpressionCell(GuiFacade facade) {
        this.facade = facade;

    }

    public void commitEdit(TextField ref) {
        WatchData row = this.getTableRow().getItem();

        // A field this cell no longer shows has been committed already.
        if (row == null || ref == null || this.getGraphic() != ref) {
            return;
        }

        // With 3 rows, clearing row 0 or 1 removes it, while clearing row 2 keeps it as the blank
        // entry.
        if (ref.getText().isEmpty() && this.getIndex() < ((WatchView) (this.getTableView())).rows.size() - 1) {
            this.setGraphic(null);
            ((WatchView) (this.getTableView())).rows.remove(this.getTableRow().getItem());
            return;
        }

        // The expression is saved even when it can't be evaluated; outside a breakpoint, the value
        // and memory columns keep their earlier text.
        row.expressionProperty().set(ref.getText());

        try {
            if (this.facade.isAtBreakpoint()) {
                int res = row.facade.evaluateExpression(ref.getText());
                // The value is formatted with argument 0 and the memory contents with 2.
                row.valueProperty().set(row.facade.formatStringPrefixed(res, 0));

                HardwareExtension hardware = row.facade.getSimulationHardware();

                if (hardware != null) {
                    // Memory is read only at an address the hardware reports as in scope; a null
                    // load shows the hardware's default memory value.
                    if (hardware.isInScope(res)) {
                        Data fetched = hardware.secureLoad(res);

                        if (fetched == null) {
                            row.memoryProperty().set(row.facade.formatStringPrefixed(hardware.getDefaultMemoryValue(), 2));
                        } else {
                            row.memoryProperty().set(row.facade.formatStringPrefixed(fetched, 2));
                        }

                    } else {
                        row.memoryProperty().set("");
                    }
                } else {
                    row.memoryProperty().set("");
                }

            }
        } catch (AssemblerException e) { //Clear the values if the expression can't be evaluated
            row.memoryProperty().set("");
            row.valueProperty().set("");
        }


        // Removing the graphic ends edit mode, and the guard at the top then ignores later calls
        // for this field.
        this.setGraphic(null);

        this.updateItem(row.expressionProperty().get(), false);

        // Filling the last row appends a new blank row, so the table always ends with an empty row
        // for new expressions.
        if (!ref.getText().isEmpty() && this.getTableRow().getIndex() == ((WatchView) (this.getTableView())).rows.size() - 1) {
            ((WatchView) (this.getTableView())).rows.add(new WatchData(this.getTableRow().getItem().facade));
        }

    }

    @Override
    public void startEdit() {
        if (this.getTableRow() != null && this.getTableRow().getItem() != null) {
            this.setText(null);
            final TextField editContents = new TextField(this.getTableRow().getItem().expressionProperty().get());
            editContents.prefWidthProperty().bind(this.getTableRow().widthProperty());
            this.setGraphic(editContents);

            // The field commits when it loses focus, e.g. when another row is clicked.
            editContents.focusedProperty().addListener((evt, old, newV) -> {
                if (newV == false || old == true) {
                    commitEdit(editContents);
                }
            });

            editContents.setOnKeyPressed(KE -> {
                // Enter commits without waiting for focus loss. It stops here, as the table would
                // take it to open the editor again.
                if (KE.getCode().getCode() == KeyCode.ENTER.getCode()) {
                    commitEdit(editContents);
                    KE.consume();
                }
            });
        }
    }

    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);

        // Empty cells also drop their graphic, so a reused cell never keeps another row's editor.
        if (empty == false) {
            this.setText(item);
        } else {
            this.setText(null);
            this.setGraphic(null);
        }
    }
}
