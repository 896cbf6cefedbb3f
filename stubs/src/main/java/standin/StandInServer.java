// Stand-in server, written for this project: a plain host that loads a plug-in jar as a game
// server does, runs its tasks by tick and gives it a console. It has no world, players or network.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Console messages and broadcasts go to one print stream. Console lines run as commands of an
 * operator; a line ending in a tab prints the suggestions for what comes before it. stop and
 * restart disable the plug-ins and end the server.
 */
public class StandInServer implements Server, PluginManager {
    private final File pluginsFolder;
    private final PrintStream out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };
    private boolean running = true;

    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    //Usage: java [-Dstandin.tickMillis=50] -jar bukkit-stand-in-1.0.jar PLUGIN.jar...
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    server.consoleLines.add(line);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        server.out.println("Done: type a command, a line ending in a tab for suggestions, or stop");
        server.run(Long.MAX_VALUE, Long.getLong("standin.tickMillis", 50));
    }

    //Reads plugin.yml from the jar (or classes folder), creates its main class and enables it
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream pluginYml = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(pluginYml);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    //Runs ticks, each taking at least tickMillis (50 for 20 a second), until the server stops
    public void run(long ticks, long tickMillis) throws InterruptedException {
        for (long i = 0; i < ticks && running; i++) {
            long end = System.nanoTime() + tickMillis * 1_000_000;
            tick();
            long left = end - System.nanoTime();
            if (left > 0) {
                Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
            }
        }
    }

    //One tick at once: the console lines typed since the last one, then the tasks due
    public void tick() {
        for (String line; (line = consoleLines.poll()) != null; ) {
            if (line.endsWith("\t")) {
                out.println(tabComplete(console, line.substring(0, line.length() - 1)));
            } else if (!line.isBlank()) {
                dispatchCommand(console, line);
            }
        }
        if (running) {
            scheduler.tick();
        }
    }

    public boolean isRunning() {
        return running;
    }

    //The host's call when a sender presses tab: suggestions for the line's last word
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        return command == null ? null : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        if (words[0].equalsIgnoreCase("stop") || words[0].equalsIgnoreCase("restart")) {
            stop();
            return true;
        }
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while running this command");
            e.printStackTrace(out);
        }
        return true;
    }

    @Override
    public void broadcastMessage(String message) {
        out.println(message);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    //No events happen on this stand-in, so listeners are not kept
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    //Disables the plug-ins once and ends the tick loop
    private void stop() {
        if (!running) {
            return;
        }
        running = false;
        out.println("Stopping the server");
        plugins.forEach(JavaPlugin::onDisable);
    }
}
