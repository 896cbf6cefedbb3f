// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    FileConfiguration getConfig();

    void saveConfig();

    PluginDescriptionFile getDescription();
}
