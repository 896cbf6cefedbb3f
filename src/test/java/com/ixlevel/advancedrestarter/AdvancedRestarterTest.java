/*
 * Tests the plug-in end to end through StandInServer, which loads it from its plugin.yml and
 * writes everything it prints into the console buffer. Each test first calls start, which sets the
 * server field. It then steps ticks with ticks (instant) or server.run (paced to wall-clock time)
 * and checks command replies, console text, the saved config file and TPS.getTPS. TPS keeps its
 * latest figure in a static field, so that value carries over between tests in the same JVM.
 */
package com.ixlevel.advancedrestarter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixlevel.advancedrestarter.TPS.TPS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/**
 * Runs the plug-in as the stand-in server loads it from its plugin.yml, stepping the server's
 * ticks. Where TPS matters, ticks are paced to real time.
 */
class AdvancedRestarterTest {
    /**
     * Any nonzero nanoTime gap gives TPS at most 20 / 1e-9 = 2e10, which is below this threshold,
     * so such checks fail.
     */
    private static final String LOW_TPS_FAILS = "lowest-allowed-tps: 1000000000000";

    /**
     * JUnit makes a fresh folder for each test, so no config file carries over from another test.
     */
    @TempDir
    File pluginsFolder;
    /**
     * The print stream is built with autoflush and UTF-8, so console() sees each line as soon as
     * it is printed.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private StandInServer server;

    //Loads the plug-in over a config file of these lines, when there are any
    private void start(String... configLines) throws Exception {
        // With no lines, no file exists before enabling, so the file a test reads afterwards was
        // written by the plug-in itself.
        if (configLines.length > 0) {
            Files.createDirectories(configFile().getParent());
            Files.write(configFile(), List.of(configLines));
        }
        // The constructor also sets Bukkit's static server, so each start replaces the server that
        // Bukkit hands out.
        server = new StandInServer(pluginsFolder, new PrintStream(console, true, UTF_8));
        // loadPlugin reads plugin.yml and config.yml from the compiled output, so the build must
        // have run before the tests.
        server.loadPlugin(new File("target/classes"));
    }

    private Path configFile() {
        return pluginsFolder.toPath().resolve("AdvancedRestarter/config.yml");
    }

    private Map<String, Object> savedConfig() throws Exception {
        // SnakeYAML loads whole numbers as Integer and decimals as Double, so these maps compare
        // typed values as well as text.
        return new Yaml().load(Files.readString(configFile()));
    }

    private String console() {
        return console.toString(UTF_8);
    }

    private void ticks(int count) {
        // Stops early once the server has stopped. Its ticks run without sleeping, so TPS samples
        // taken across them show very little wall time.
        for (int i = 0; i < count && server.isRunning(); i++) {
            server.tick();
        }
    }

    private List<String> run(String command) {
        // An operator sender, because Sender never claims a permission and only isOp can admit it.
        Sender sender = new Sender(true);
        server.dispatchCommand(sender, command);
        return sender.messages;
    }

    private static final class Sender implements CommandSender {
        private final boolean op;
        private final List<String> messages = new ArrayList<>();

        private Sender(boolean op) {
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Permission is never granted by node, so isOp alone decides access.
            return false;
        }

        @Override
        public boolean isOp() {
            return op;
        }
    }

    @Test
    void enableWritesTheDefaultConfig() throws Exception {
        start();
        assertTrue(console().contains("§a[Advanced Restarter] Plugin has been activated"));
        assertEquals(Map.of("tps-checks-enabled", true, "lowest-allowed-tps", 13, "tps-refresh-rate", 15,
                "tps-checks-required", 4, "restart-countdown", 30, "restart-cooldown", 600), savedConfig());
    }

    @Test
    void helpShowsTheVersionFromPluginYml() throws Exception {
        start();
        List<String> help = run("advancedrestarter help");
        assertEquals("§a§lAdvanced Restarter v1.0", help.get(1));
        assertEquals(8, help.size());
    }

    @Test
    void tpsFollowsTheTickRateInItsColourBand() throws Exception {
        start("restart-cooldown: 1");
        //The sampler runs from tick 101 every 20 ticks; each run measures the 20 ticks before it
        ticks(100);
        // Ticks 101 to 120, 50 ms each. The run at tick 101 is the sampler's first, so it only
        // records the time.
        server.run(20, 50);
        server.run(20, 65);
        // Reads the sample from tick 121: 20 ticks at about 50 ms is about 1 s, so about 20 TPS.
        assertTrue(TPS.getTPS() > 19 && TPS.getTPS() <= 20.01, "TPS " + TPS.getTPS());
        assertEquals(List.of("§aThe current TPS is §a" + Math.round(TPS.getTPS() * 100) / 100.0), run("advancedrestarter tps"));
        // The sample at tick 141 covers ticks 121 to 140 at 65 ms: 1.3 s, so 15.4 TPS, a gold
        // reading.
        server.run(20, 90);
        assertTrue(run("advancedrestarter tps").get(0).startsWith("§aThe current TPS is §6"));
        server.run(20, 120);
        // The sample at tick 161 covers ticks 141 to 160 at 90 ms: 1.8 s, so 11.1 TPS.
        assertTrue(TPS.getTPS() > 9 && TPS.getTPS() <= 11.12, "TPS " + TPS.getTPS());
        assertTrue(run("advancedrestarter tps").get(0).startsWith("§aThe current TPS is §c"));
        // One unpaced tick (181) samples ticks 161 to 180 at 120 ms: 2.4 s, so 8.3 TPS, which
        // shows dark red.
        server.tick();
        assertTrue(run("advancedrestarter tps").get(0).startsWith("§aThe current TPS is §4"));
    }

    @Test
    void cooldownTimeCountsDownToZero() throws Exception {
        start("restart-cooldown: 2");
        ticks(1);
        assertEquals(List.of("§aThere is a restart cooldown of 1 seconds remaining"), run("advancedrestarter cooldown time"));
        // Forty unpaced ticks are two seconds of server time at 20 ticks a second, which runs out
        // the cooldown.
        ticks(40);
        assertEquals(List.of("§aThere is a restart cooldown of 0 seconds remaining"), run("advancedrestarter cooldown time"));
    }

    @Test
    void editSavesEachKeyWithAllSix() throws Exception {
        start();
        // Each row is key, old value as reported, new value. The default 13 is reported as 13.0,
        // so that key is read as a decimal.
        String[][] edits = {{"tps-checks-enabled", "true", "false"}, {"lowest-allowed-tps", "13.0", "15.5"},
                {"tps-refresh-rate", "15", "20"}, {"tps-checks-required", "4", "5"},
                {"restart-countdown", "30", "60"}, {"restart-cooldown", "600", "300"}};
        for (String[] edit : edits) {
            assertEquals(List.of("§aNew value for " + edit[0] + " has been changed from " + edit[1] + " to " + edit[2],
                    "§6A server restart is required for this change to take effect"),
                    run("advancedrestarter edit " + edit[0] + " " + edit[2]));
        }
        assertEquals(Map.of("tps-checks-enabled", false, "lowest-allowed-tps", 15.5, "tps-refresh-rate", 20,
                "tps-checks-required", 5, "restart-countdown", 60, "restart-cooldown", 300), savedConfig());
    }

    @Test
    void editWithoutValueExplainsTheKeyAndUnknownKeysAreListed() throws Exception {
        start();
        assertEquals(List.of("§cInteger value, time before restart in seconds (Default: 30)",
                "§c/advancedrestarter edit restart-countdown <value>"), run("advancedrestarter edit restart-countdown"));
        List<String> unknown = run("advancedrestarter edit bogus 3");
        assertEquals("§cImproper Arguments!", unknown.get(0));
        // The usage lines follow the header in the order of the six keys, so index 6 is the sixth
        // key, restart-cooldown.
        assertEquals("§c/advancedrestarter edit restart-cooldown <value>", unknown.get(6));
    }

    @Test
    void badNumberLeavesTheConfigFileUnchanged() throws Exception {
        start();
        String before = Files.readString(configFile());
        assertEquals(List.of("§cImproper Arguments!", "§c/advancedrestarter edit lowest-allowed-tps <value>"),
                run("advancedrestarter edit lowest-allowed-tps abc"));
        // The file text is compared whole, and the server must still be running after the rejected
        // value.
        assertEquals(before, Files.readString(configFile()));
        assertTrue(server.isRunning());
    }

    @Test
    void wrongUsageGetsTheHint() throws Exception {
        start();
        // The three cases are no words, an unknown subcommand, and edit with one word too many.
        for (String command : List.of("advancedrestarter", "advancedrestarter foo", "advancedrestarter edit a b c")) {
            assertEquals(List.of("§cImproper Arguments!", "§cRun /advancedrestarter help to show command help"), run(command));
        }
    }

    @Test
    void senderWithoutPermissionIsRefused() throws Exception {
        start();
        Sender player = new Sender(false);
        // Dispatched directly rather than through run, so that this non-operator's messages can be
        // read.
        server.dispatchCommand(player, "advancedrestarter help");
        assertEquals(List.of("§cYou do not have permission to execute this command!"), player.messages);
    }

    @Test
    void tabCompletionAtEachDepth() throws Exception {
        start();
        Sender sender = new Sender(true);
        // The trailing space makes split(" ", -1) yield an empty last word, which asks for
        // suggestions at the next depth.
        assertEquals(List.of("cooldown", "edit", "help", "tps"), server.tabComplete(sender, "advancedrestarter "));
        assertEquals(List.of("set", "time"), server.tabComplete(sender, "advancedrestarter cooldown "));
        assertEquals(List.of("tps-checks-enabled", "lowest-allowed-tps", "tps-refresh-rate", "tps-checks-required",
                "restart-countdown", "restart-cooldown"), server.tabComplete(sender, "advancedrestarter edit "));
        assertEquals(List.of("true", "false"), server.tabComplete(sender, "advancedrestarter edit tps-checks-enabled "));
        // A key that takes a free value suggests a single empty string.
        assertEquals(List.of(""), server.tabComplete(sender, "advancedrestarter edit restart-countdown "));
    }

    @Test
    void lowTpsChecksCountDownAndRestart() throws Exception {
        //Checks keep coming during the countdown unless the scheduled restart ends them
        start("restart-cooldown: 1", "tps-refresh-rate: 2", "tps-checks-required: 2", "restart-countdown: 5", LOW_TPS_FAILS);
        // The loop in ticks ends once the restart stops the server, before all 300 ticks have run.
        ticks(300);
        assertFalse(server.isRunning());
        int at = 0;
        for (String expected : List.of("Restart cooldown of 1 seconds has completed", "failed 1 out of 2 checks",
                "failed 2 out of 2 checks", "§c[Advanced Restarter] A restart has been scheduled in 5 seconds",
                "§cA server restart has been scheduled in 5 seconds to prevent lag!",
                "§cA server restart has been scheduled in 3 seconds to prevent lag!",
                "§cA server restart has been scheduled in 1 second to prevent lag!", "Plugin has been deactivated")) {
            at = console().indexOf(expected, at);
            assertTrue(at >= 0, expected + " is missing or out of order in:\n" + console());
        }
        // Splitting on a phrase gives one more piece than it has occurrences, so each phrase must
        // appear exactly once.
        assertEquals(1, console().split("A restart has been scheduled").length - 1, console());
        assertEquals(1, console().split("in 3 seconds").length - 1, console());
    }

    @Test
    void minuteAnnouncementsComeWithThatTimeLeft() throws Exception {
        // With checks 1000 seconds apart, one failure starts the 700-second countdown, which is
        // 14000 ticks, well within the 20000-tick cap.
        start("restart-cooldown: 1", "tps-refresh-rate: 1000", "tps-checks-required: 1", "restart-countdown: 700", LOW_TPS_FAILS);
        Map<String, Integer> tickOf = new HashMap<>();
        for (int tick = 1; server.isRunning() && tick < 20000; tick++) {
            server.tick();
            for (String text : List.of("in 10 minutes", "in 5 minutes", "Stopping the server")) {
                if (console().contains(text)) {
                    // The console text only grows, so putIfAbsent keeps the tick on which each
                    // phrase first appeared.
                    tickOf.putIfAbsent(text, tick);
                }
            }
        }
        //Seconds left when announced: the ticks from then to the restart, 20 a second
        assertEquals(600 * 20, tickOf.get("Stopping the server") - tickOf.get("in 10 minutes"), console());
        assertEquals(300 * 20, tickOf.get("Stopping the server") - tickOf.get("in 5 minutes"), console());
    }

    @Test
    void passingCheckResetsTheFailureCount() throws Exception {
        //Checks at ticks 2, 142, 282 and 422 read the samples of ticks 121-140, 261-280 and 401-420
        start("restart-cooldown: 1", "tps-refresh-rate: 7", "tps-checks-required: 5", "lowest-allowed-tps: 18");
        ticks(120);
        // 20 ticks at 60 ms take 1.2 s, so 16.7 TPS, below 18. Unpaced ticks read far above 18.
        server.run(20, 60);
        ticks(260);
        server.run(20, 60);
        ticks(2);
        List<String> failed = console().lines().filter(line -> line.contains("Failed Check")).toList();
        assertTrue(failed.size() >= 2, console());
        // The check at tick 282 passes on unpaced ticks, so the failure at tick 422 counts from 1
        // again.
        assertTrue(failed.get(failed.size() - 1).endsWith("failed 1 out of 5 checks"), console());
    }

    @Test
    void disabledTpsChecksNeverStart() throws Exception {
        start("tps-checks-enabled: false", "restart-cooldown: 1", LOW_TPS_FAILS);
        ticks(200);
        assertTrue(console().contains("Restart cooldown of 1 seconds has completed"));
        // With checks disabled, even an unreachable TPS threshold produces no failed check after
        // the cooldown ends.
        assertFalse(console().contains("Failed Check"));
    }

    @Test
    void stopDisablesThePlugin() throws Exception {
        start();
        // The server handles stop itself, calling onDisable on each plug-in and ending its tick
        // loop.
        server.dispatchCommand(server.getConsoleSender(), "stop");
        assertTrue(console().contains("§c[Advanced Restarter] Plugin has been deactivated"));
        assertFalse(server.isRunning());
    }
}
