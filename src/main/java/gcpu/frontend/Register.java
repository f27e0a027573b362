/*
 * A tree leaf for one register that caches its last shown value, renders it through the facade,
 * and writes user edits back into the simulation hardware. The write target is chosen by matching
 * the item's own label case-insensitively. The Data overload handles A and B, and the int overload
 * handles X, Y and PC. Labels that match none of these leave the hardware unchanged. offset is
 * read by the tree cell as the gap between label and value, and parent is refreshed after an edit.
 */
package gcpu.frontend;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.Data;
import gcpu.simulator.HardwareExtension;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

class Register extends TreeItem<String> {
    /**
     * Display cache only; setData never touches the hardware.
     */
    private int data;
    public boolean isWord;
    public int offset;
    public GuiFacade facade;
    public TreeView<String> parent;

    public Register(TreeView<String> parent,String name, GuiFacade facade, boolean isWord, int offset) {
        super(name);
        this.facade=facade;
        this.isWord=isWord;
        this.offset=offset;
        this.parent=parent;
    }

    public int getData() {
        return data;
    }

    public void setData(int toSet) {
        data=toSet;
    }

    public String render() {
        return facade.formatStringPrefixed(data,(isWord ? 4:2));
    }

    public void commitChange(Data newValue, HardwareExtension hardware) {
        if (this.getValue().equalsIgnoreCase("A"))
            ALU.deepCopy(hardware.getA(),newValue);
        else if (this.getValue().equalsIgnoreCase("B"))
            ALU.deepCopy(hardware.getB(),newValue);
    }


    public void commitChange(int newValue, HardwareExtension hardware) {
        if (this.getValue().equalsIgnoreCase("X"))
            hardware.setX(newValue);
        else if (this.getValue().equalsIgnoreCase("Y"))
            hardware.setY(newValue);
        else if (this.getValue().equalsIgnoreCase("PC") && hardware.isInScope(newValue)) {
            // A PC value outside hardware scope is ignored; an accepted one also moves the
            // facade's apparent PC and breakpoint-hit marker so the views follow the new position.
            hardware.setProgramCounter(newValue);
            facade.setApparentPC(newValue);
            facade.setBreakpointHit(newValue);
        }
    }

    public Node getView() {
        Text toReturn= new Text(render());
        // Monospaced to match the leaf font the cell sets in updateItem.
        toReturn.setFont(Font.font("Courier New", FontWeight.NORMAL,12));
        return toReturn;
    }

    /**
     * The cell checks this on every double-click before starting an edit.
     */
    public Boolean editable() {
        return true;
    }
}
