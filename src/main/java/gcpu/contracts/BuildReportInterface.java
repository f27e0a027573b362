/*
 * Contract for a report that collects build messages and errors, and can be reset.
 */
package gcpu.contracts;

public interface BuildReportInterface {
    
    void addMessage(String message);
    
    void addError(String error);
    
    void clear();
}
