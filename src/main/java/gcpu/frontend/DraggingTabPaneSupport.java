package gcpu.frontend;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Lets a tab be dragged by its header from one tab group and dropped on another. A tab's title is
 * moved into a label graphic, since the header itself is not a node the program can reach.
 */
class DraggingTabPaneSupport {

    private static final String DRAG_KEY = "gcpu-tab";
    private Tab dragged;

    public void addSupport(TabPane pane) {
        pane.getTabs().forEach(this::addDragHandlers);
        pane.getTabs().addListener((ListChangeListener<Tab>) change -> {
            while (change.next()) {
                change.getAddedSubList().forEach(this::addDragHandlers);
            }
        });

        pane.setOnDragOver(DE -> {
            if (dragged != null && dragged.getTabPane() != pane && DRAG_KEY.equals(DE.getDragboard().getString())) {
                DE.acceptTransferModes(TransferMode.MOVE);
            }
            DE.consume();
        });

        pane.setOnDragDropped(DE -> {
            DE.setDropCompleted(dragged != null && moveTab((DraggableTab) dragged, (TabGroup) pane));
            DE.consume();
        });
    }

    /**
     * Moves the tab, with its content, to the target group and selects it there. The old group is
     * told afterwards, so it can remove itself once empty.
     */
    boolean moveTab(DraggableTab tab, TabGroup target) {
        TabPane source = tab.getTabPane();
        if (source == null || source == target) {
            return false;
        }
        source.getTabs().remove(tab);
        target.getTabs().add(tab);
        target.getSelectionModel().select(tab);
        tab.reParent(target);
        return true;
    }

    private void addDragHandlers(Tab tab) {
        if (tab.getGraphic() != null) {
            return;
        }
        Label header = new Label(tab.getText());
        tab.setText(null);
        tab.setGraphic(header);

        header.setOnDragDetected(ME -> {
            Dragboard board = header.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent content = new ClipboardContent();
            content.putString(DRAG_KEY);
            board.setContent(content);
            dragged = tab;
            ME.consume();
        });
        header.setOnDragDone(DE -> dragged = null);
    }
}
