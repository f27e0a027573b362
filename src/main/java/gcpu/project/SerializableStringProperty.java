/*
 * Keeps a plain string copy beside a transient JavaFX string property so the value survives
 * serialization. A listener copies each property change into the string and asks the workspace to
 * save its enrichment data. After deserialization the property is null, so load must run before
 * getProperty is used.
 */
package gcpu.project;

import gcpu.frontend.GuiFacade;

import java.io.Serializable;

import javafx.beans.property.SimpleStringProperty;

/**
 * Allows a string property to be stored to disk
 */
public class SerializableStringProperty implements Serializable {

    private String value;

    private transient SimpleStringProperty property;

    private void enablePropertyWrapper(GuiFacade facade) {

        property.addListener((observable, oldValue, newValue) -> {
            value = newValue;
            facade.getWorkspace().saveEnrichment();
        });
    }

    public SerializableStringProperty(String toSet, GuiFacade facade){
        this.property = new SimpleStringProperty(toSet);
        this.value = toSet;
        enablePropertyWrapper(facade);
    }

    /**
     * Called after loading this object from serialized
     */
    public void load(GuiFacade facade) {
        // The null check means only the first load call builds the property and listener, so
        // repeated calls never add duplicate listeners.
        if (property == null){
            property = new SimpleStringProperty(value);
            enablePropertyWrapper(facade);
        }
    }

    /**
     * Retrieves the underlying property
     */
    public SimpleStringProperty getProperty() {
        return property;
    }
}
