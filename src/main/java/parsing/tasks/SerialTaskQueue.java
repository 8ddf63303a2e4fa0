/*
 * Keeps a FIFO of tasks and starts the next one only when the previous one reports completion
 * through onTaskFinished. enqueue and onTaskFinished share pending and current without
 * synchronization.
 */
package parsing.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single-thread executor.
public class SerialTaskQueue implements BaseTask.TaskListener {
    /**
     * Null means idle; enqueue checks it to decide whether to start work at once.
     */
    public BaseTask current = null;
    public final ThreadPoolExecutor executor;
    public final ArrayDeque<BaseTask> pending = new ArrayDeque<>();
    public final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    public SerialTaskQueue() {
        this.executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, this.workQueue);
    }

    @Override
    public void onTaskFinished(BaseTask task) {
        this.current = null;
        runNext();
    }

    /**
     * E.g. enqueue A then B: A starts, B waits until A finishes. With pending empty, poll gives
     * null and current stays null, so the next enqueue starts immediately.
     */
    public final void runNext() {
        BaseTask task = this.pending.poll();
        this.current = task;
        if (task != null) {
            task.execute(this.executor);
        }
    }

    public void enqueue(BaseTask task) {
        task.setListener(this);
        this.pending.add(task);
        if (this.current == null) {
            runNext();
        }
    }
}
