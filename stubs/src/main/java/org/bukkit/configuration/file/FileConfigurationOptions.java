// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    //Whether saving also writes the defaults; nothing here sets it
    public boolean copyDefaults() {
        return copyDefaults;
    }
}
