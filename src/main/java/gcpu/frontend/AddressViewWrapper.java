/*
 * Wraps the address grid in a scroll pane beneath a jump-to-address field and keeps it in step
 * with the simulation. Scroll events shift the grid's offset by one row instead of scrolling the
 * pane, Enter in the search field sets the offset directly, and both redraw. The wrapper registers
 * with the facade for redraws on breakpoints and number-format changes; update draws and enables
 * the grid only when hardware exists, and endSimulation empties and disables it.
 */
package gcpu.frontend;

import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulateable;

import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

class AddressViewWrapper implements Simulateable {

    private ScrollPane container = new ScrollPane();
    private ExpressionTextField addressSearch;
    private AddressView av;

    public AddressViewWrapper(GuiFacade facade) {
        container.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
        container.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        av = new AddressView(container, facade);
        container.setContent(av);
        container.setMaxHeight(Region.USE_COMPUTED_SIZE);
        addressSearch = new ExpressionTextField(facade, true);
        addressSearch.setOnKeyPressed(KE -> {
            if (KE.getCode().getCode() == KeyCode.ENTER.getCode()) {
                commitEdit(facade, facade.getSimulationHardware());
            }
        });
        container.setOnScroll(SE -> {
            // Scroll by one row per event, in the direction of the wheel
            av.offSet -= (Math.signum(SE.getDeltaY()) * (av.getColumnCount() - 1));
            av.display(facade, facade.getSimulationHardware());
        });
        container.getStylesheets().add(FrontEnd.class.getResource("invisicroll.css").toExternalForm());
        container.setStyle("-fx-background-color:transparent;");
        facade.requestRenderOnBreakpoint(this);
        facade.requestRenderOnNumberFormatChange(this);
        // Stays disabled until the first update with live hardware.
        av.setDisable(true);
    }

    /**
     * The parsed value becomes the first displayed address, which display wraps into RAM range;
     * invalid input (null) leaves the view unchanged.
     */
    public void commitEdit(GuiFacade facade, HardwareExtension hardware) {
        int[] exp = addressSearch.isValidExpression(facade, true);
        if (exp != null) {
            av.offSet = exp[0];
            av.display(facade, hardware);
        }
    }

    /**
     * Builds a new layout on each call around the same search field and scroll pane, and a JavaFX
     * node can sit in only one parent at a time.
     */
    public Pane getView() {
        BorderPane returnContainer = new BorderPane();
        Label context = new Label("Jump to Address: ");
        context.setGraphic(addressSearch);
        context.setContentDisplay(ContentDisplay.RIGHT);
        BorderPane centeredTop = new BorderPane();
        centeredTop.setCenter(context);
        returnContainer.setTop(centeredTop);
        returnContainer.setCenter(container);
        returnContainer.setPadding(new Insets(10, 10, 5, 10));
        return returnContainer;
    }

    @Override
    public void endSimulation() {
        // Empties the grid and its constraints while keeping offSet for the next simulation.
        av.getChildren().clear();
        av.getColumnConstraints().clear();
        av.getRowConstraints().clear();
        av.setDisable(true);
    }

    @Override
    public void update(GuiFacade facade) {
        HardwareExtension hardware = facade.getSimulationHardware();
        if (hardware != null) {
            av.display(facade, hardware);
            av.setDisable(false);
        }
    }
}
