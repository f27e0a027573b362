/*
 * Contract for testing a source word against a statement's mnemonic.
 */
package gcpu.backend.grammar;

public interface Keywords {
    boolean nameMatches(java.lang.String name);
    java.lang.String getMneumonic();
}
