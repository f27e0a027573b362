/*
 * Tree cell for the register view. A leaf shows its label with the formatted value to its right. A
 * double-click on an editable leaf, while the facade reports a breakpoint, swaps that value for an
 * ExpressionTextField. Enter or focus loss commits the edit: the expression is checked, written to
 * the hardware, cached in the Register, and all simulation views are refreshed. activeEdit stops
 * updateItem from replacing the field while an edit is open.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TreeCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

class TextFieldTreeCellImpl extends TreeCell<String> {
    private ExpressionTextField editContents;
    private boolean activeEdit;

    public TextFieldTreeCellImpl() {

    }

    /**
     * Runs on Enter or focus loss. activeEdit is cleared first so the next updateItem shows the
     * normal value view again. The focus loss that follows an Enter commit comes with no field,
     * when the cell may already hold a group item, so it stops before the cast.
     */
    public void commitEdit(ExpressionTextField ref) {
        activeEdit=false;
        if (ref==null)
            return;
        Register active=(Register) this.getTreeItem();
        if (active!=null) {
            // A null result means the text did not validate; nothing is written, but the refresh
            // below still restores the value view.
            int[] exp = ref.isValidExpression(active.facade, active.isWord);
            if (exp!=null) {
                if (active.isWord)
                    active.commitChange(exp[0], active.facade.getSimulationHardware());
                else {
                    try {
                        // Non-word registers are wrapped in Data with an empty list, and its
                        // checked AssemblerException is rethrown unchecked.
                        active.commitChange(new Data(exp[0],new ArrayList<>()),active.facade.getSimulationHardware());
                    } catch (AssemblerException e) {
                        throw new RuntimeException(e);
                    }
                }
                active.setData(exp[0]);
                active.facade.kickOffUpdateSimulationViews();
            }
            active.parent.refresh();
            // Dropping the field makes the next edit build a fresh one seeded with the current
            // value.
            editContents=null;
        }
    }

    public void startEdit() {
        Register active=(Register) getTreeItem();
        // Outside a breakpoint a double-click does nothing and activeEdit stays false.
        if (active!=null && active.facade.isAtBreakpoint()) {
            activeEdit=true;
            // The field and its listeners are built once and reused until a commit clears the
            // field.
            if (editContents == null) {
                editContents = new ExpressionTextField(active.facade, active.isWord);
                editContents.setText(active.render());
                editContents.setPrefColumnCount(5);

                editContents.focusedProperty().addListener((observable, oldValue, newValue) -> {
                    // Gaining focus is ignored, and any other focus change commits.
                    if (newValue == true && oldValue == false)
                        return;
                    // Reads editContents when the event fires, so after a commit has cleared it, a
                    // later focus loss passes null and commitEdit returns early.
                    commitEdit(this.editContents);
                });

                editContents.setOnKeyPressed(new EventHandler<KeyEvent>() {
                    @Override
                    public void handle(final KeyEvent keyEvent) {
                        if (keyEvent.getCode().getCode() == KeyCode.ENTER.getCode()) {
                            commitEdit(editContents);
                        }
                    }
                });
            }

            setGraphic(editContents);
        }
    }

    public void updateItem(String item, boolean empty) {
        // The font is chosen before super.updateItem: leaves use Courier New, group rows the
        // default family, both at size 12.
        if (this.getTreeItem()!=null && this.getTreeItem().isLeaf())
            setFont(Font.font("Courier New", FontWeight.NORMAL,12));
        else
            setFont(Font.font(Font.getDefault().getFamily(), FontWeight.NORMAL,12));
        super.updateItem(item, empty);

        if (this.getTreeItem()!=null) {
            // While editing, the graphic is left alone so the text field stays visible.
            if (!activeEdit) {
                if (this.getTreeItem().isLeaf()) {
                    Register active=(Register) this.getTreeItem();
                    this.setGraphicTextGap(active.offset);
                    this.setContentDisplay(ContentDisplay.RIGHT);
                    // Setting the handler replaces the previous one, and the click rechecks the
                    // item because the cell may have been reused for a group row.
                    this.setOnMouseClicked(mouseEvent -> {
                        if (mouseEvent.getClickCount()>=2) {
                            if (this.getTreeItem()!=null && this.getTreeItem().isLeaf()) {
                                if (((Register)this.getTreeItem()).editable()) {
                                    startEdit();
                                }
                            }
                        }
                    });
                    this.setGraphic(active.getView());
                }
            }
            this.setText(item);
        } else {
            // Empty cells clear both text and graphic so a reused cell shows no stale register.
            this.setText(null);
            this.setGraphic(null);
        }
    }
}
