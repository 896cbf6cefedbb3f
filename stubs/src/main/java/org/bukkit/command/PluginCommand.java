// Stand-in for the Bukkit API, written for this project: only the members the plug-in and the
// stand-in server call.
package org.bukkit.command;

import java.util.List;

/**
 * A command declared in a plug-in's plugin.yml, handed to the executor and tab completer the
 * plug-in sets.
 */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    //The host's call when a sender runs the command
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    //The host's call when a sender asks for suggestions; null when the plug-in set no completer
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }
}
