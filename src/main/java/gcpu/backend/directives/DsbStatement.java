/*
 * Binds the DS.B keyword to storage reservation at one address per counted unit.
 */
package gcpu.backend.directives;

public class DsbStatement extends DefineStorageStatement{

    public DsbStatement() {
        super("DS.B", 1);
    }

    @Override
    public Directive prototype() {
        return new DsbStatement();
    }
    
}
