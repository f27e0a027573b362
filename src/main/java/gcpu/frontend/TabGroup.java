/*
 * A tab pane for one workspace in which every tab is cast to DraggableTab, and each tab may be
 * bound to a CodeFile. Closing paths ask the bound files to save. Any path that may empty the pane
 * ends with closeIfEmpty, which removes the group from the facade. Lookups scan the tabs one by
 * one and skip tabs that have no file.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class TabGroup extends TabPane {
    private GuiFacade facade;

    public TabGroup(GuiFacade facade) {
        this.facade=facade;
    }

    public void closeAll() {
        //Prompt a save prompt for every tab.
        for (Tab tab : getTabs()) {
            // A tab of any other type throws ClassCastException here and in every other loop in
            // this class.
            DraggableTab draggableTab = (DraggableTab)tab;
            if (draggableTab.getFile()!=null)
                draggableTab.getFile().onCloseSave();
        }

        //Now just remove all tabs.
        getTabs().clear();
        // The list was just cleared, so closeAll always removes this group from the facade.
        closeIfEmpty();
    }

    public void tabReparented(CodeFile exited) {
        // Unlike childTabExited, a tab moved to another group is not asked to save.
        facade.setFocusedEditor(null);
        closeIfEmpty();
    }

    public void childTabExited(CodeFile exited) {
        facade.setFocusedEditor(null);
        if (exited!=null)
            exited.onCloseSave();
        closeIfEmpty();
    }

    public void closeIfEmpty() {
        if (getTabs().size()==0)
            facade.removeGroup(this);
    }

    public void addFile(CodeFile toAdd) {
        getTabs().add(toAdd.generateTab(this));
    }

    public CodeFile getCodeFileForEditor(AssemblerCodeEditor editor) {
        for (Tab tab : getTabs()) {
            DraggableTab draggableTab = (DraggableTab)tab;
            if (draggableTab.getFile()!=null && draggableTab.getFile().containsEditor(editor))
                return draggableTab.getFile();
        }
        return null;
    }

    public boolean containsCodeFile(CodeFile toTest) {
        for (Tab tab : getTabs()) {
            DraggableTab draggableTab = (DraggableTab)tab;
            if (draggableTab.getFile()!=null && draggableTab.getFile().equals(toTest))
                return true;
        }
        return false;
    }

    public boolean flipToFile(CodeFile toSwitch) {
        if (containsCodeFile(toSwitch)) {
            getSelectionModel().select(toSwitch.generateTab(this));
            return true;
        }
        return false;
    }

    public void resetFontSize() {
        for (Tab tab : getTabs()) {
            DraggableTab draggableTab = (DraggableTab)tab;
            if (draggableTab.getFile()!=null)
                draggableTab.getFile().updateFontSize();
        }
    }

    public int countOpenTabs() {
        // Sums each tab's own count() instead of counting tabs.
        int sum=0;
        for (Tab t: getTabs())
            sum+= ((DraggableTab)t).count();
        return sum;
    }
}
