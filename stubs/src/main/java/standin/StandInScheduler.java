// Stand-in server, written for this project: the scheduler of a server's main thread.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Runs repeating tasks by server tick. A task scheduled with delay 0 runs on the next tick, and a
 * task scheduled while others run waits for its own tick.
 */
public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(delay, 1), Math.max(period, 1)));
        return tasks.size();
    }

    //A cancelled task has no tick left to run on
    @Override
    public void cancelTask(int taskId) {
        tasks.get(taskId - 1).nextRun = -1;
    }

    //Advances one tick and runs the tasks due on it, in the order they were scheduled
    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextRun == currentTick) {
                task.nextRun += task.period;
                task.runnable.run();
            }
        }
    }

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
