package gcpu.frontend;

import gcpu.simulator.Simulateable;

import javafx.scene.control.TableView;

/**
 * Defines the backend product of the watch view, used to update and act as the backing for the view itself.
 */
class WatchViewWrapper implements Simulateable, Updatable
{
    private WatchView table;

    public WatchViewWrapper(GuiFacade facade)
    {
        table = new WatchView(facade.getWorkspace().getWatchData(), facade);
        facade.requestRenderOnBreakpoint(this);
        facade.requestRenderOnNumberFormatChange(this);
    }

    public TableView getView()
    {
        return table;
    }

    @Override public void update(GuiFacade facade)
    {
        for(WatchData d : table.rows)
            d.update();
    }

    @Override public void endSimulation()
    {
        for(WatchData d : table.rows)
            d.clear();
    }
}
