/*
 * Handles the advancedrestarter command for players and the console, choosing a reply first by the
 * number of arguments and then by their words. One-word forms print help, usage hints or the
 * current TPS from TPS.getTPS(); two-word forms report the cooldown left, held in
 * AdvancedRestarter.RestartCooldownRemaining, or describe one config key; three-word edit forms
 * parse a value and save it to the plugin config file. Edits change only the saved file, because
 * AdvancedRestarter.onEnable reads each key once into local values at startup, so every edit tells
 * the sender a restart is needed.
 */
package com.ixlevel.advancedrestarter.commands;

import com.ixlevel.advancedrestarter.AdvancedRestarter;
import com.ixlevel.advancedrestarter.TPS.TPS;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Set as the executor of the advancedrestarter command by AdvancedRestarter.onEnable; it has no
 * fields, so every call reads the config and the shared cooldown counter afresh.
 */
public class Commands implements CommandExecutor {
    //Handles the "advancedrestarter" command: help, cooldown, edit and tps subcommands
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The name is compared ignoring case; a command of any other name skips every branch and
        // falls through to return true with no reply.
        if (cmd.getName().equalsIgnoreCase("advancedrestarter")) {

            // One check guards every subcommand, including the edits that write the config file;
            // either the advancedrestart.help permission or operator status is enough to pass.
            if (!sender.hasPermission("advancedrestart.help") && !sender.isOp()) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command!");
                return true;
            }

            // Arguments are matched by count first, then by word with equalsIgnoreCase, so HELP
            // and help behave alike. The bare command (an empty args array) and four or more words
            // skip these branches and reach the final else.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("help")) {
                    sender.sendMessage(ChatColor.GOLD + "------------------------------------------");
                    // The plugin is looked up by name for its description version; requireNonNull
                    // turns a failed lookup into a NullPointerException rather than printing null.
                    String PluginVersion = Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getDescription().getVersion();
                    // The section-sign codes are Minecraft formatting codes written inline, a for
                    // green and l for bold, instead of ChatColor constants.
                    sender.sendMessage("§a§lAdvanced Restarter v" + PluginVersion);
                    sender.sendMessage("");
                    sender.sendMessage("/advancedrestarter cooldown <set | time> <value>");
                    sender.sendMessage("/advancedrestarter edit <config-name> <value>");
                    sender.sendMessage("/advancedrestarter help");
                    sender.sendMessage("/advancedrestarter tps");
                    sender.sendMessage(ChatColor.GOLD + "------------------------------------------");
                } else if (args[0].equalsIgnoreCase("cooldown")) {
                    // cooldown alone lacks its second word, so only the usage hint is sent.
                    sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                    sender.sendMessage(ChatColor.RED + "Use /advancedrestarter cooldown <set | time>");
                } else if (args[0].equalsIgnoreCase("edit")) {
                    sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                    sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-enabled <boolean>");
                    sender.sendMessage(ChatColor.RED + "/advancedrestarter edit lowest-allowed-tps <value>");
                    sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-refresh-rate <value>");
                    sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-required <value>");
                    sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-countdown <value>");
                    sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-cooldown <value>");
                } else if (args[0].equalsIgnoreCase("tps")) {
                    // The value is whatever TPS.getTPS() returns now; the TPS task is scheduled in
                    // onEnable only after the restart cooldown ends and only when TPS checks are
                    // enabled. The next step rounds it to two places: 19.876 times 100 is 1987.6,
                    // Math.round gives 1988, divided by 100 gives 19.88.
                    double tps = TPS.getTPS();

                    //Round TPS to 2 decimal places
                    tps = (double) Math.round(tps * 100) / 100;

                    // The bands set only the colour of the number: 17 and up green, 13 up to 17
                    // gold, 9 up to 13 red, 0 up to 9 dark red. A negative value matches no band
                    // and the sender gets no message. The rounded value is compared, so 16.996
                    // becomes 17.0 and shows green.
                    if (tps >= 17) {
                        sender.sendMessage(ChatColor.GREEN + "The current TPS is " + ChatColor.GREEN + tps);
                    } else if (tps >= 13) {
                        sender.sendMessage(ChatColor.GREEN + "The current TPS is " + ChatColor.GOLD + tps);
                    } else if (tps >= 9) {
                        sender.sendMessage(ChatColor.GREEN + "The current TPS is " + ChatColor.RED + tps);
                    } else if (tps >= 0) {
                        sender.sendMessage(ChatColor.GREEN + "The current TPS is " + ChatColor.DARK_RED + tps);
                    }

                } else {
                    // Any other single word gets the pointer to the help subcommand.
                    sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                    sender.sendMessage(ChatColor.RED + "Run /advancedrestarter help to show command help");
                }
                //Two arguments: "cooldown time" or help for a single config option
            } else if (args.length == 2) {
                // cooldown time reads the static field that the once-a-second task in onEnable
                // updates through Math.max with zero, so once the cooldown has passed it keeps
                // reporting 0 seconds.
                if (args[0].equalsIgnoreCase("cooldown")) {
                    if (args[1].equalsIgnoreCase("time")) {
                        sender.sendMessage(ChatColor.GREEN + "There is a restart cooldown of " + AdvancedRestarter.RestartCooldownRemaining + " seconds remaining");
                    } else {
                        sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                        sender.sendMessage(ChatColor.RED + "Use /advancedrestarter cooldown <set | time> <value>");
                    }
                }

                // This is a separate if rather than an else-if, so the cooldown branch above and
                // the check at the end of this chain together decide the reply: edit gets key help
                // here, cooldown was answered above, and any other word gets the help hint.
                if (args[0].equalsIgnoreCase("edit")) {
                    // Each known key prints its type, meaning and default; the defaults shown are
                    // literals in these messages and are not read from the config.
                    if (args[1].equalsIgnoreCase("tps-checks-enabled")) {
                        sender.sendMessage(ChatColor.RED + "True or false value, enables tps check (Default: true)");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-enabled <boolean>");
                    } else if (args[1].equalsIgnoreCase("lowest-allowed-tps")) {
                        sender.sendMessage(ChatColor.RED + "Decimal value, lowest tps to fail a check (Default: 13)");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit lowest-allowed-tps <value>");
                    } else if (args[1].equalsIgnoreCase("tps-refresh-rate")) {
                        sender.sendMessage(ChatColor.RED + "Integer value, how long between every tps refresh in seconds (Default: 15)");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-refresh-rate <value>");
                    } else if (args[1].equalsIgnoreCase("tps-checks-required")) {
                        sender.sendMessage(ChatColor.RED + "Integer value, how many checks failed before a restart (Default: 4)");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-required <value>");
                    } else if (args[1].equalsIgnoreCase("restart-countdown")) {
                        sender.sendMessage(ChatColor.RED + "Integer value, time before restart in seconds (Default: 30)");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-countdown <value>");
                    } else if (args[1].equalsIgnoreCase("restart-cooldown")) {
                        sender.sendMessage(ChatColor.RED + "Integer value, how long are tps checks disabled for after server start in seconds (Default: 600)");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-cooldown <value>");
                    } else {
                        // An unknown key name with no value lists all six edit forms.
                        sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-enabled <boolean>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit lowest-allowed-tps <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-refresh-rate <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-required <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-countdown <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-cooldown <value>");
                    }
                } else if (!args[0].equalsIgnoreCase("cooldown")) {
                    sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                    sender.sendMessage(ChatColor.RED + "Run /advancedrestarter help to show command help");
                }
            } else if (args.length == 3) {

                // With three words only edit is matched; the plugin is looked up by name on each
                // call, and requireNonNull throws if the lookup fails.
                if (args[0].equalsIgnoreCase("edit")) {
                    Plugin plugin = Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter"));

                    if (args[1].equalsIgnoreCase("tps-checks-enabled")) {
                        // Boolean.parseBoolean never throws: only the word true, in any case,
                        // gives true, so yes, 1 or a typo are stored as false with no error
                        // message, unlike the numeric keys below.
                        boolean NewTPSChecksEnabled = Boolean.parseBoolean(args[2].toLowerCase());

                        // The old value is read from the in-memory config before the set calls
                        // run, so the message shows the previous setting next to the new one.
                        sender.sendMessage(ChatColor.GREEN + "New value for tps-checks-enabled has been changed from " + plugin.getConfig().getBoolean("tps-checks-enabled") + " to " + NewTPSChecksEnabled);
                        sender.sendMessage(ChatColor.GOLD + "A server restart is required for this change to take effect");

                        //Set config value
                        plugin.getConfig().set("tps-checks-enabled", NewTPSChecksEnabled);
                        // All six keys are written back, the five unchanged ones with the values
                        // currently read through getBoolean, getInt or getDouble, so the saved
                        // file holds every key after any edit.
                        plugin.getConfig().set("lowest-allowed-tps", plugin.getConfig().getDouble("lowest-allowed-tps"));
                        plugin.getConfig().set("tps-refresh-rate", plugin.getConfig().getInt("tps-refresh-rate"));
                        plugin.getConfig().set("tps-checks-required", plugin.getConfig().getInt("tps-checks-required"));
                        plugin.getConfig().set("restart-countdown", plugin.getConfig().getInt("restart-countdown"));
                        plugin.getConfig().set("restart-cooldown", plugin.getConfig().getInt("restart-cooldown"));
                        // saveConfig writes the config to disk; the schedules running in
                        // AdvancedRestarter keep the values they read at startup until the plugin
                        // is enabled again.
                        plugin.saveConfig();

                    } else if (args[1].equalsIgnoreCase("lowest-allowed-tps")) {
                        // Parsing comes before any message or write, so input that is not a number
                        // gets the key's usage line and leaves the config unchanged. No range
                        // check is made.
                        double NewLowestAllowedTPS;
                        try {
                            // Double.parseDouble also accepts forms such as 12.5 or 1e1, which is
                            // stored as 10.0.
                            NewLowestAllowedTPS = Double.parseDouble(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                            sender.sendMessage(ChatColor.RED + "/advancedrestarter edit lowest-allowed-tps <value>");
                            return true;
                        }

                        sender.sendMessage(ChatColor.GREEN + "New value for lowest-allowed-tps has been changed from " + plugin.getConfig().getDouble("lowest-allowed-tps") + " to " + NewLowestAllowedTPS);
                        sender.sendMessage(ChatColor.GOLD + "A server restart is required for this change to take effect");

                        //Set config value
                        plugin.getConfig().set("tps-checks-enabled", plugin.getConfig().getBoolean("tps-checks-enabled"));
                        plugin.getConfig().set("lowest-allowed-tps", NewLowestAllowedTPS);
                        plugin.getConfig().set("tps-refresh-rate", plugin.getConfig().getInt("tps-refresh-rate"));
                        plugin.getConfig().set("tps-checks-required", plugin.getConfig().getInt("tps-checks-required"));
                        plugin.getConfig().set("restart-countdown", plugin.getConfig().getInt("restart-countdown"));
                        plugin.getConfig().set("restart-cooldown", plugin.getConfig().getInt("restart-cooldown"));
                        plugin.saveConfig();

                    } else if (args[1].equalsIgnoreCase("tps-refresh-rate")) {
                        int NewTPSRefreshRate;
                        try {
                            // Integer.parseInt rejects decimals and numbers outside the int range,
                            // so 1.5 or 3000000000 gets the usage line and nothing is written;
                            // zero and negative values are accepted as given.
                            NewTPSRefreshRate = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                            sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-refresh-rate <value>");
                            return true;
                        }

                        // onEnable multiplies this number by 20 to get the check period in server
                        // ticks, so the default of 15 becomes 300 ticks.
                        sender.sendMessage(ChatColor.GREEN + "New value for tps-refresh-rate has been changed from " + plugin.getConfig().getInt("tps-refresh-rate") + " to " + NewTPSRefreshRate);
                        sender.sendMessage(ChatColor.GOLD + "A server restart is required for this change to take effect");

                        //Set config value
                        plugin.getConfig().set("tps-checks-enabled", plugin.getConfig().getBoolean("tps-checks-enabled"));
                        plugin.getConfig().set("lowest-allowed-tps", plugin.getConfig().getDouble("lowest-allowed-tps"));
                        plugin.getConfig().set("tps-refresh-rate", NewTPSRefreshRate);
                        plugin.getConfig().set("tps-checks-required", plugin.getConfig().getInt("tps-checks-required"));
                        plugin.getConfig().set("restart-countdown", plugin.getConfig().getInt("restart-countdown"));
                        plugin.getConfig().set("restart-cooldown", plugin.getConfig().getInt("restart-cooldown"));
                        plugin.saveConfig();

                    } else if (args[1].equalsIgnoreCase("tps-checks-required")) {
                        int NewTPSChecksRequired;
                        try {
                            // This is the count of consecutive failed checks needed before a
                            // restart is scheduled; in onEnable a passing check resets the failure
                            // counter to zero.
                            NewTPSChecksRequired = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                            sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-required <value>");
                            return true;
                        }

                        sender.sendMessage(ChatColor.GREEN + "New value for tps-checks-required has been changed from " + plugin.getConfig().getInt("tps-checks-required") + " to " + NewTPSChecksRequired);
                        sender.sendMessage(ChatColor.GOLD + "A server restart is required for this change to take effect");

                        //Set config value
                        plugin.getConfig().set("tps-checks-enabled", plugin.getConfig().getBoolean("tps-checks-enabled"));
                        plugin.getConfig().set("lowest-allowed-tps", plugin.getConfig().getDouble("lowest-allowed-tps"));
                        plugin.getConfig().set("tps-refresh-rate", plugin.getConfig().getInt("tps-refresh-rate"));
                        plugin.getConfig().set("tps-checks-required", NewTPSChecksRequired);
                        plugin.getConfig().set("restart-countdown", plugin.getConfig().getInt("restart-countdown"));
                        plugin.getConfig().set("restart-cooldown", plugin.getConfig().getInt("restart-cooldown"));
                        plugin.saveConfig();

                    } else if (args[1].equalsIgnoreCase("restart-countdown")) {
                        int NewRestartCountdown;
                        try {
                            // onEnable counts this many seconds down and broadcasts at fixed marks
                            // such as 600, 300, 60, 10 and each second from 5 to 1; a value of 0
                            // or less becomes -1 on the first run and dispatches the restart
                            // command at once.
                            NewRestartCountdown = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                            sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-countdown <value>");
                            return true;
                        }

                        sender.sendMessage(ChatColor.GREEN + "New value for restart-countdown has been changed from " + plugin.getConfig().getInt("restart-countdown") + " to " + NewRestartCountdown);
                        sender.sendMessage(ChatColor.GOLD + "A server restart is required for this change to take effect");

                        //Set config value
                        plugin.getConfig().set("tps-checks-enabled", plugin.getConfig().getBoolean("tps-checks-enabled"));
                        plugin.getConfig().set("lowest-allowed-tps", plugin.getConfig().getDouble("lowest-allowed-tps"));
                        plugin.getConfig().set("tps-refresh-rate", plugin.getConfig().getInt("tps-refresh-rate"));
                        plugin.getConfig().set("tps-checks-required", plugin.getConfig().getInt("tps-checks-required"));
                        plugin.getConfig().set("restart-countdown", NewRestartCountdown);
                        plugin.getConfig().set("restart-cooldown", plugin.getConfig().getInt("restart-cooldown"));
                        plugin.saveConfig();

                    } else if (args[1].equalsIgnoreCase("restart-cooldown")) {
                        int NewRestartCooldown;
                        try {
                            // This sets how many seconds after startup TPS checks are held off;
                            // onEnable decrements it once per second and starts the checks when it
                            // reaches 0.
                            NewRestartCooldown = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                            sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-cooldown <value>");
                            return true;
                        }

                        sender.sendMessage(ChatColor.GREEN + "New value for restart-cooldown has been changed from " + plugin.getConfig().getInt("restart-cooldown") + " to " + NewRestartCooldown);
                        sender.sendMessage(ChatColor.GOLD + "A server restart is required for this change to take effect");

                        //Set config value
                        plugin.getConfig().set("tps-checks-enabled", plugin.getConfig().getBoolean("tps-checks-enabled"));
                        plugin.getConfig().set("lowest-allowed-tps", plugin.getConfig().getDouble("lowest-allowed-tps"));
                        plugin.getConfig().set("tps-refresh-rate", plugin.getConfig().getInt("tps-refresh-rate"));
                        plugin.getConfig().set("tps-checks-required", plugin.getConfig().getInt("tps-checks-required"));
                        plugin.getConfig().set("restart-countdown", plugin.getConfig().getInt("restart-countdown"));
                        plugin.getConfig().set("restart-cooldown", NewRestartCooldown);
                        plugin.saveConfig();

                    } else {
                        // An unknown key with a value lists all six edit forms and writes nothing.
                        sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-enabled <boolean>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit lowest-allowed-tps <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-refresh-rate <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit tps-checks-required <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-countdown <value>");
                        sender.sendMessage(ChatColor.RED + "/advancedrestarter edit restart-cooldown <value>");
                    }
                }
            } else {
                // Reached with no arguments or with four or more.
                sender.sendMessage(ChatColor.RED + "Improper Arguments!");
                sender.sendMessage(ChatColor.RED + "Run /advancedrestarter help to show command help");
            }

        }
        // Returning true on every path keeps Bukkit from printing the command's usage text; each
        // error reply is sent by this method instead.
        return true;
    }
}
