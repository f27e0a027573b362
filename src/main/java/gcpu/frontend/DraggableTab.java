/*
 * A tab for one CodeFile that reports its closing and its moves between TabGroups to the group
 * that currently owns it.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

import javafx.scene.control.Tab;

public class DraggableTab extends Tab {
    private TabGroup parent;
    private CodeFile model;

    public DraggableTab(String label, CodeFile model, TabGroup parent) {
        super(label);

        this.parent = parent;
        this.model = model;

        this.setOnClosed(x -> this.notifyExited());
    }

    /**
     * The old group is notified before the field switches; the new group is not notified here.
     */
    public void reParent(TabGroup newParent) {
        this.parent.tabReparented(this.model);
        this.parent = newParent;
    }

    public void notifyExited() {
        this.parent.childTabExited(this.model);
    }

    public CodeFile getFile() {
        return this.model;
    }

    public int count() {
        return 1;
    }

}
