/*
 * Queues tasks, each built from an editor, its content, a version number and a code file, into a
 * shared synchronized list that a worker thread consumes. The worker is started lazily when the
 * first task arrives.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActiveTimer {
    private List<HighlightTask> tasks = Collections.synchronizedList(new ArrayList<>());
    
    private Thread t;
    
    public void schedule(AssemblerCodeEditor toUse, String content, int versionNumber, CodeFile f) {
        synchronized (tasks) {
            tasks.add(new HighlightTask(toUse, content, versionNumber, f));
        }
        
        // A new worker starts when none exists or the previous one has finished; as a daemon it
        // won't keep the JVM alive.
        if (t == null || !t.isAlive()) {
            t = new Thread(new WorkerThread(tasks));
            t.setDaemon(true);
            t.start();
        }
    }
}
