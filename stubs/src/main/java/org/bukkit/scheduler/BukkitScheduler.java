// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    //Runs the task on the main thread after delay ticks, then every period ticks; returns its id
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    //Stops the task with this id from running again
    void cancelTask(int taskId);
}
