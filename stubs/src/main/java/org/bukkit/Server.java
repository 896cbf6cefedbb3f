// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    CommandSender getConsoleSender();

    BukkitScheduler getScheduler();

    //Sends the message to everyone on the server, the console included
    void broadcastMessage(String message);

    //Runs a command line (without a leading slash) as the sender; false when no such command exists
    boolean dispatchCommand(CommandSender sender, String commandLine);
}
