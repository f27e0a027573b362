package gcpu.backend.assembler;

import gcpu.backend.hardware.HardwareException;

/**
 * An interface used by Fetch.java so that a listener can be told which address is currently being examined
 * and be informed of any hardware exception raised during execution.
 *
 */

public interface Examinable
{
    /**
     * Receives the address that the run loop has stopped at.
     */
    public void setExaminable(int mem);

    /**
     * Receives a fetch or execute failure; the run loop ends right after.
     */
    public void handleHardwareException(HardwareException e);

}
