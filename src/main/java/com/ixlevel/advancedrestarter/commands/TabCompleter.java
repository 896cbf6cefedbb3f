/*
 * Supplies tab-completion suggestions for the advancedrestarter command by checking the argument
 * count and earlier arguments against a fixed chain of tests, returning the first matching list.
 */
package com.ixlevel.advancedrestarter.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class TabCompleter implements org.bukkit.command.TabCompleter {
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		// Shortcut to /advancedrestarter ?

		if (cmd.getName().equalsIgnoreCase("advancedrestarter") && args.length == 1) {
			// The list is not filtered by what was typed, so "/advancedrestarter ed" still gets
			// all four subcommands.
			List<String> newList = new ArrayList<>();
			newList.add("cooldown");
			newList.add("edit");
			newList.add("help");
			newList.add("tps");
			return newList;
		}

		// Shortcut to /advancedrestarter cooldown ?

		if (cmd.getName().equalsIgnoreCase("advancedrestarter") && args.length == 2 && args[0].equalsIgnoreCase("cooldown")) {
			List<String> newList = new ArrayList<>();
			newList.add("set");
			newList.add("time");
			return newList;
		}

		// Shortcut to /advancedrestarter edit ?

		if (cmd.getName().equalsIgnoreCase("advancedrestarter") && args.length == 2 && args[0].equalsIgnoreCase("edit")) {
			// Both this branch and the cooldown branch require exactly two arguments, so only
			// args[0] separates them and their order does not matter.
			List<String> newList = new ArrayList<>();
			newList.add("tps-checks-enabled");
			newList.add("lowest-allowed-tps");
			newList.add("tps-refresh-rate");
			newList.add("tps-checks-required");
			newList.add("restart-countdown");
			newList.add("restart-cooldown");
			return newList;
		}

		// Shortcut to /advancedrestarter edit ? ?

		if (cmd.getName().equalsIgnoreCase("advancedrestarter") && args.length == 3 && args[0].equalsIgnoreCase("edit") && args[1].equalsIgnoreCase("tps-checks-enabled")) {
			// Only tps-checks-enabled gets third-argument values; any other edit key at that
			// position falls through to the single-empty-string branch.
			List<String> newList = new ArrayList<>();
			newList.add("true");
			newList.add("false");
			return newList;
		}

		// Other command suggestions return nothing

		if (cmd.getName().equalsIgnoreCase("advancedrestarter")) {
			// This is a hack to remove suggestions for additional arguments
			List<String> newList = new ArrayList<>();
			// Returning this list instead of null keeps Bukkit from falling back to its default
			// player-name suggestions.
			newList.add("");
			return newList;
		}

		// For when the input isn't /advancedrestarter
		return null;
	}
}
