/*
 * Stand-in for Minecraft's BlockableEventLoop: a thread's queue of tasks. execute runs a task at once on the loop's own
 * thread (the one that made it) and queues it from any other; runAllTasks runs the queued tasks in order.
 */
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Thread runningThread = Thread.currentThread();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    public boolean isSameThread() {
        return Thread.currentThread() == runningThread;
    }

    @Override
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            pendingRunnables.add(task);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }
}
