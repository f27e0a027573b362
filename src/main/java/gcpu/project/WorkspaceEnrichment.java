/*
 * Holds the user's watch entries as a serializable list, with a transient facade used for saving.
 * A new instance starts with one watch entry. After deserialization, load must reattach the facade
 * to this object and to every entry. getWatchData hands out an observable copy whose changes are
 * written back into the list and saved.
 */
package gcpu.project;

import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Main;
import gcpu.frontend.WatchData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Stores workspace data points which the user can view in the IDE, such as watch points
 */
public class WorkspaceEnrichment implements Serializable{

    private List<WatchData> watchPoints; // Configured watch viewer data points

    private transient GuiFacade facade;

    public WorkspaceEnrichment(GuiFacade facade){
        this.facade = facade;

        watchPoints = new ArrayList<>();
        watchPoints.add(new WatchData(facade));
    }

    public void load(GuiFacade facade){
        this.facade = facade;
        for (WatchData watchData: watchPoints){
            watchData.loadFacade(facade);
        }
    }

    public ObservableList getWatchData(){
        ObservableList<WatchData> toReturn = FXCollections.observableArrayList(watchPoints);

        // Each call makes a separate copy with its own listener, and any change replaces
        // watchPoints with that copy's contents. For example, removing one of three entries leaves
        // watchPoints with two.
        toReturn.addListener((ListChangeListener<WatchData>) change -> {
            watchPoints.clear();
            watchPoints.addAll(toReturn);

            // The facade is null after deserialization until load runs, so load must come before
            // any list edit.
            facade.getWorkspace().saveEnrichment();
        });

        return toReturn;
    }

    public void save(){
        try (FileOutputStream fileOut = new FileOutputStream(Main.ACTIVE_OS.getEnrichmentFile())) {

            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            out.close();

        } catch (IOException e) {
            Dialogs.handleException(e);
            e.printStackTrace();
        }
    }
}
