/*
 * Shows the watch list as a table with three columns: expression, value and memory. None of the
 * columns can be sorted. The same observable list passed in is kept in a field and set as the
 * table's items, so adding, removing or replacing entries in that list changes the table.
 * Expression cells come from ExpressionCell, built with the facade; the other two columns read
 * WatchData properties by name.
 */
package gcpu.frontend;

import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class WatchView extends TableView<WatchData>
{
    /**
     * WatchViewWrapper iterates this same list to update or clear every watch, so it must stay the
     * list given to setItems.
     */
    ObservableList<WatchData> rows;

    public WatchView(ObservableList<WatchData> rows, GuiFacade facade)
    {
        super();
        this.rows = rows;

        TableColumn<WatchData, String> expressionCol = new TableColumn<>("Expression");
        expressionCol.setCellFactory(new Callback<TableColumn<WatchData, String>, TableCell<WatchData, String>>()
        {
            @Override public TableCell<WatchData, String> call(TableColumn<WatchData, String> param)
            {
                return new ExpressionCell(facade);
            }
        });
        // PropertyValueFactory finds an expressionProperty() method or a getExpression() getter on
        // WatchData by reflection. If these are renamed, the column shows empty cells rather than
        // failing to compile.
        expressionCol.setCellValueFactory(new PropertyValueFactory<>("expression"));
        expressionCol.setSortable(false);

        TableColumn<WatchData, Integer> valueCol = new TableColumn<>("Value");
        valueCol.setCellValueFactory(new PropertyValueFactory<>("value"));
        valueCol.setSortable(false);

        TableColumn<WatchData, Integer> memoryCol = new TableColumn<>("Memory");
        memoryCol.setCellValueFactory(new PropertyValueFactory<>("memory"));
        memoryCol.setSortable(false);

        setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);

        getColumns().add(expressionCol);
        getColumns().add(valueCol);
        getColumns().add(memoryCol);

        // Cells such as ExpressionCell can only enter edit mode when the table itself is editable.
        setEditable(true);
        setItems(rows);
    }
}
