// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    //The enabled plug-in of that plugin.yml name, or null
    Plugin getPlugin(String name);
}
