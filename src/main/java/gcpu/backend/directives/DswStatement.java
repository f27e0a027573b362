/*
 * Binds DS.W to storage reservation at two addresses per unit, so DS.W 3 advances six.
 */
package gcpu.backend.directives;

public class DswStatement extends DefineStorageStatement {

    public DswStatement() {
        super("DS.W", 2);
    }

    @Override
    public Directive prototype() {
        return new DswStatement();
    }
    
    
}
