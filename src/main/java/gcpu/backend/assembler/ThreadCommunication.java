/*
 * Holds flags, a breakpoint set and a semaphore shared between threads; volatile flags make each
 * write visible to other threads. reset() returns everything to idle and clears breakpoints and
 * permits.
 */
package gcpu.backend.assembler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Class to support cross-thread communication
 */
public class ThreadCommunication {
    // Flags shared across threads
    public volatile boolean isBlocked, step, shouldKill, shouldBlock;

    public final Set<Integer> breakpoints = Collections.synchronizedSet(new HashSet<Integer>());

    public Semaphore sem = new Semaphore(0);

    public ThreadCommunication() {
        reset();
        // Set after reset(), which clears it, so a new instance starts with blocking requested.
        shouldBlock = true;
    }

    public void reset() {
        shouldBlock = false;
        isBlocked = false;
        sem.drainPermits();
        synchronized (breakpoints) {
            breakpoints.clear();
        }
        step = false;
        shouldKill = false;
    }
}
