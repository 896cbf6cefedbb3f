// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args);
}
