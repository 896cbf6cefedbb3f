package com.ixlevel.advancedrestarter;

import com.ixlevel.advancedrestarter.TPS.TPS;
import com.ixlevel.advancedrestarter.commands.Commands;
import com.ixlevel.advancedrestarter.commands.TabCompleter;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It chains three repeating tasks: a startup cooldown, then periodic TPS
 * checks, then a restart countdown once enough checks fail in a row.
 */
public class AdvancedRestarter extends JavaPlugin implements Listener {

    //RestartCooldownRemaining returns the restart cooldown in seconds
    public static int RestartCooldownRemaining;


    //When enabled, register listeners and commands and run tps check
    @Override
    public void onEnable() {

        //Register this class as an event listener
        getServer().getPluginManager().registerEvents(this, this);

        //Initiate AdvancedRestarter command and tab completion
        Objects.requireNonNull(this.getCommand("advancedrestarter")).setExecutor(new Commands());
        Objects.requireNonNull(this.getCommand("advancedrestarter")).setTabCompleter(new TabCompleter());

        //Set default config and save to plugin folder
        this.getConfig().options().copyDefaults();
        saveDefaultConfig();

        //Read config options for use later
        int[] TPSFailedChecks = {0};
        // Config values are read once at enable and captured by the tasks below, so changes saved
        // by the edit subcommand take effect only after a restart.
        double LowestAllowedTPS = Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getDouble("lowest-allowed-tps");
        int TPSRefreshRate = Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getInt("tps-refresh-rate");
        int TPSChecksRequired = Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getInt("tps-checks-required");
        //Single-element arrays let the runnables change these values
        int[] RestartCountdown = {Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getInt("restart-countdown")};
        boolean TPSChecksEnabled = Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getBoolean("tps-checks-enabled");
        int[] RestartCooldown = {Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getInt("restart-cooldown")};
        //Ids of the check and countdown tasks, so each can cancel itself
        int[] TPSCheckTask = {0};
        int[] RestartCountdownTask = {0};

        //Counts down every second until restart cooldown has passed, then set tps checks to start (to not count potential lag from server startup)
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            // The first run happens at enable with delay 0, so with restart-cooldown 600 the
            // counter reaches 0 on the 600th run, about 599 seconds later. It keeps falling below
            // 0 afterwards, so the == 0 test is true exactly once and the check tasks are
            // scheduled only once.
            RestartCooldown[0]--;
            // Clamped for the cooldown time subcommand, which would otherwise show negative
            // seconds once the counter passes zero.
            RestartCooldownRemaining = Math.max(RestartCooldown[0], 0);
            // A restart-cooldown of 0 or less is already below zero after the first decrement, so
            // this never matches and TPS checks never start.
            if (RestartCooldown[0] == 0) {
                Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[Advanced Restarter] Restart cooldown of " + Objects.requireNonNull(Bukkit.getServer().getPluginManager().getPlugin("AdvancedRestarter")).getConfig().getInt("restart-cooldown") + " seconds has completed");

                //Don't check TPS if it's disabled
                if (TPSChecksEnabled) {

                    //Runs TPS checks every TPSRefresh rate seconds
                    TPSCheckTask[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {

                        //If the server tps is less than the desired TPS add 1 to the failed checks counter and debug message it to console
                        double tps = TPS.getTPS();
                        // A passing check resets the count, so only consecutive low readings lead
                        // to a restart. Checks run every tps-refresh-rate × 20 ticks: with 15 (300
                        // ticks) and tps-checks-required 4, that is four low readings spanning 45
                        // seconds.
                        if (tps < LowestAllowedTPS) {
                            TPSFailedChecks[0]++;
                            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[Advanced Restarter] Failed Check: Tps = " + tps + " with a minimum of " + LowestAllowedTPS + ", failed " + TPSFailedChecks[0] + " out of " + TPSChecksRequired + " checks");
                        } else {
                            TPSFailedChecks[0] = 0;
                        }

                        //If failed checks counter is greater than or equal to desired failed checks required, run the restart code
                        if (TPSFailedChecks[0] >= TPSChecksRequired) {
                            // Checks end once a restart is scheduled, so only one countdown runs
                            Bukkit.getScheduler().cancelTask(TPSCheckTask[0]);
                            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[Advanced Restarter] A restart has been scheduled in " + RestartCountdown[0] + " seconds");
                            Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in " + RestartCountdown[0] + " seconds to prevent lag!");

                            //Countdown every second until restart and broadcast at certain time intervals
                            // When Restart Countdown = 0 then run restart command
                            RestartCountdownTask[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(Objects.requireNonNull(this.getServer().getPluginManager().getPlugin("AdvancedRestarter")), () -> {
                                // The first run happens with delay 0, so the value drops at once:
                                // restart-countdown 30 gives 29 on the first run and 0 about 29
                                // seconds later.
                                RestartCountdown[0]--;

                                // Announcements compare against exact remaining-second values, so
                                // each fires at most once per countdown, and any above the
                                // starting value never fire.
                                if (RestartCountdown[0] == 600) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 10 minutes to prevent lag!");
                                }

                                if (RestartCountdown[0] == 300) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 5 minutes to prevent lag!");
                                }

                                if (RestartCountdown[0] == 180) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 3 minutes to prevent lag!");
                                }

                                if (RestartCountdown[0] == 120) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 2 minutes to prevent lag!");
                                }

                                if (RestartCountdown[0] == 60) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 1 minute to prevent lag!");
                                }

                                if (RestartCountdown[0] == 30) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 30 seconds to prevent lag!");
                                }

                                if (RestartCountdown[0] == 15) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 15 seconds to prevent lag!");
                                }

                                if (RestartCountdown[0] == 10) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 10 seconds to prevent lag!");
                                }

                                // Covers 5 down to 2 with the count in the text. 1 is handled
                                // separately for the singular wording.
                                if (RestartCountdown[0] <= 5 && RestartCountdown[0] >= 2) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in " + RestartCountdown[0] + " seconds to prevent lag!");
                                }

                                if (RestartCountdown[0] == 1) {
                                    Bukkit.getServer().broadcastMessage(ChatColor.RED + "A server restart has been scheduled in 1 second to prevent lag!");
                                }

                                // Uses <= rather than == so a countdown configured at 0 or less
                                // still reaches the restart command on its first run. The
                                // countdown ends there, so the command is dispatched once.
                                if (RestartCountdown[0] <= 0) {
                                    Bukkit.getScheduler().cancelTask(RestartCountdownTask[0]);
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "restart");
                                }

                            }, 0L, 20L);
                        }

                    }, 0L, TPSRefreshRate * 20);

                    //Start sampling the server TPS
                    Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new TPS(), 100L, 20L);
                }
            }
        }, 0L, 20L);

        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[Advanced Restarter] Plugin has been activated");
    }

    //When disabled, log the deactivation
    @Override
    public void onDisable() {
        getServer().getConsoleSender().sendMessage(ChatColor.RED + "[Advanced Restarter] Plugin has been deactivated");
    }
}
