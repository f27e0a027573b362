package gcpu.frontend;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the background processing for the Gator hint/highlighting system.
 */
class WorkerThread implements Runnable
{
    private List<HighlightTask> tasks;

    public WorkerThread(List<HighlightTask> tasks)
    {
        this.tasks = tasks;
    }

    @Override public void run()
    {
        boolean empty = true;
        // Check if the queue is empty...
        synchronized(tasks)
        {
            empty = tasks.size() == 0;
        }
        // Continue checking while the queue is not empty, which ensures
        // we do not lose any newly submitted tasks to this queue while
        // we are processing.
        while(!empty)
        {
            List<HighlightTask> toProcess;
            synchronized(tasks)
            {
                toProcess = new ArrayList<>(tasks);
                tasks.clear();
            }

            // Add a little bit of padding so we aren't constantly gobbling up CPU time doing this.
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e) {}

            while(toProcess.size() > 0)
            {
                HighlightTask toDo = toProcess.remove(0);

                // Tasks will get cancelled if some other edit is made before the last one has
                // completed processing, so we don't want to process messages we aren't going to display
                // in the end.
                if(toDo.versionNumber == toDo.toUse.versionNumber)
                    toDo.file.handleHints(toDo.content, toDo.toUse, toDo.versionNumber);
            }

            // Will break out of the loop if no more tasks to process have entered the queue.
            synchronized(tasks)
            {
                empty = tasks.size() == 0;
            }
        }
    }
}
