package com.eldanex.common.work;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manage workers
 */
public class WorkPool {

    private ThreadPoolExecutor executor;
    private String name;
    private int workers;

    /**
     * The futures of this pool's work, by work.
     */
    private Map<Runnable, Future> futures = new ConcurrentHashMap<Runnable, Future>();

    /**
     * Create a worker  with given name and workers
     *
     * @param workers
     */
    public WorkPool(String name, int workers) {
        this(workers);
        this.name = name;
    }

    /**
     * Create a worker  with given threads  and workers
     *
     * @param workers
     */
    public WorkPool(int workers) {
        this.workers = workers;
        // Core and max are both workers, with an unbounded queue, so at most workers threads run
        // and extra work waits in the queue. workers must be at least 1, or the executor throws
        // IllegalArgumentException.
        executor = new ThreadPoolExecutor(workers, workers, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Add a unit of work. This work will be queued up and executed when a pool thread is available.
     *
     * @param work
     */
    public void addWork(Work work) {
        // Set before it is queued so the pool is already visible when run() starts on a pool thread.
        work.pool = this;
        // Put before it runs, so a work that ends at once still finds its entry to remove.
        FutureTask<Object> future = new FutureTask<Object>(work, null);
        futures.put(work, future);
        executor.execute(future);
    }

    void removeWork(Work work) {
        futures.remove(work);
    }

    /**
     * Get the number of tasks waiting to be executed.
     *
     * @return
     */
    public long getPendingTasks() {
        // Includes running tasks, and both counts are approximate. For example, 1000 submitted, 10
        // completed and 10 running gives 990.
        return executor.getTaskCount() - executor.getCompletedTaskCount();
    }

    /**
     * Get number of working threads.
     *
     * @return
     */
    public int getActiveTasks() {
        return executor.getActiveCount();
    }

    /**
     * Get number of tasks in active queue.
     *
     * @return
     */
    public int getTasksInQueue() {
        return futures.size();
    }

    /**
     * Get number of tasks executed. This number will increment as and when the work is completed.
     *
     * @return
     */
    public long getCompletedTasks() {
        return executor.getCompletedTaskCount();
    }

    /**
     * Remove all pending tasks in the queue
     */
    public void clearPendingTasks() {
        executor.getQueue().clear();
    }

    /**
     * Is the work queue empty?
     *
     * @return
     */
    public boolean isEmpty() {
        return executor.getQueue().isEmpty();
    }

    /**
     * Check if the task exists in the queue
     *
     * @param runnable
     * @return
     */
    public boolean contains(Runnable runnable) {
        // The queue holds the future that addWork made for the work.
        Future future = futures.get(runnable);
        return future != null && executor.getQueue().contains(future);
    }


    /**
     * Stop all work and clear uncompleted work.
     */
    public void stopAllWork() {
        clearPendingTasks();
        Collection<Future> fs = futures.values();
        for (Future future : fs) {
            try {
                // cancel(true) interrupts running work, so execute() must react to interruption to
                // stop. A failed cancel is ignored so the loop goes on.
                future.cancel(true);
            } catch (Exception e) {
            }
        }
        futures.clear();
    }

    /**
     * Close the worker an make it unusable
     */
    public void close() {
        clearPendingTasks();
        Collection<Future> fs = futures.values();
        for (Future future : fs) {
            try {
                future.cancel(true);
            } catch (Exception e) {
            }
        }
        futures.clear();
        // After this the executor rejects new work, so addWork throws RejectedExecutionException.
        executor.shutdownNow();
    }


    /**
     * Get the name of this worker
     *
     * @return
     */
    public String getName() {
        if (name == null) {
            // An unnamed pool of 10 workers is named WorkPool-10.
            return "WorkPool-" + workers;
        }
        return name;
    }

    /**
     * Kill threads if they are idle for x time. When nore work is available, this will effectively destroy threads.
     * When work is available the thread count will reach the max.
     */
    public void setKillThreadsAfter(int time, TimeUnit unit) {
        // The order matters: allowCoreThreadTimeOut(true) throws IllegalArgumentException unless
        // the keep-alive time is above zero.
        executor.setKeepAliveTime(time, unit);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Get the number of workers planned for this queue. This may be misleading because not all workers will start at the same time
     * if there is no work to be occupied, the extra workers wont start/do not exist.
     *
     * @return
     */
    public int getWorkers() {
        return workers;
    }

    @Override
    public String toString() {
        if (name == null) {
            return super.toString();
        }
        return name;
    }


    public static void main(String[] args) throws Exception {
        WorkPool worker = new WorkPool(10);

        for (int x = 0; x < 1000; x++) {
            worker.addWork(new Work("work " + x) {

                public final void execute() throws Exception {
                    try {
                        int ctr = 100;
                        while (ctr-- > 0) {
                            System.out.println(name + ", ctr:" + ctr);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        System.out.println(name + "-interrupted exception");
                    }
                }
            });
        }


        System.out.println("Press any key to exit");
        System.in.read();
        worker.close();
        System.out.println("Exiting");
    }
}
