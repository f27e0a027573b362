/*
 * One watch-list row: an expression kept through Java serialization, plus two transient display
 * strings for its evaluated value and the memory at that address. After deserialization,
 * loadFacade must run before any other call; until then facade, value and memory are null. update
 * evaluates the expression only at a breakpoint and only when it is non-empty, and blanks both
 * outputs otherwise.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.project.SerializableStringProperty;
import gcpu.simulator.HardwareExtension;

import java.io.Serializable;

import javafx.beans.property.SimpleStringProperty;

public class WatchData implements Serializable {
    private final SerializableStringProperty expression;
    /**
     * Transient, so these come back null from deserialization until loadFacade recreates them.
     */
    private transient SimpleStringProperty value,memory;
    public transient GuiFacade facade;

    public WatchData(GuiFacade facade) {
        expression=new SerializableStringProperty("",facade);
        value=new SimpleStringProperty("");
        memory=new SimpleStringProperty("");
        this.facade=facade;
    }

    public void loadFacade(GuiFacade facade) {
        this.facade=facade;
        expression.load(facade);
        value=new SimpleStringProperty("");
        memory=new SimpleStringProperty("");
    }

    public void update() {
        if (facade.isAtBreakpoint() && !expression.getProperty().isEmpty().get()
                && expression.getProperty().getValue().length()>0) {
            try {
                int eValue=facade.evaluateExpression(expression.getProperty().get());
                // The value is formatted with argument 0 and the memory byte below with 2.
                value.set(facade.formatStringPrefixed(eValue,0));
                HardwareExtension hardware=facade.getSimulationHardware();
                // When there is no hardware or the address is out of scope, memory is blank while
                // the value still shows.
                if (hardware!=null && hardware.isInScope(eValue)) {
                    Data val = hardware.secureLoad(eValue);
                    // An address the load returns null for shows the hardware's default memory
                    // value instead.
                    if (val != null)
                        memory.set(facade.formatStringPrefixed(val, 2));
                    else
                        memory.set(facade.formatStringPrefixed(hardware.getDefaultMemoryValue(),2));
                } else
                    memory.set("");
            } catch (AssemblerException e) {
                // An expression that fails to evaluate blanks both outputs, not just the memory.
                value.set("");
                memory.set("");
            }
        } else {
            value.set("");
            memory.set("");
        }
    }

    public SimpleStringProperty expressionProperty() {
        return expression.getProperty();
    }

    public SimpleStringProperty valueProperty() {
        return value;
    }

    public SimpleStringProperty memoryProperty() {
        return memory;
    }

    public void clear() {
        // Leaves the expression untouched and blanks only the two computed strings.
        memory.set("");
        value.set("");
    }
}
