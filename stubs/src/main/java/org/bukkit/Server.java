// Stand-in for the Minecraft server, not the real one: it loads a plug-in from its plugin.yml, routes the
// commands that plugin.yml declares, holds one world and its players, and ticks the scheduler.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** A server whose plug-ins keep their data under folder/plugins, printing to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.world = new World(out);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, declares its commands and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        YamlConfiguration description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = description.getString("name", null);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main", null), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String commandName : declared != null ? declared.getKeys(false) : List.<String>of()) {
            PluginCommand command = new PluginCommand(commandName, plugin);
            commands.put(commandName.toLowerCase(Locale.ROOT), command);
            for (String alias : declared.getStringList(commandName + ".aliases")) {
                commands.put(alias.toLowerCase(Locale.ROOT), command);
            }
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plug-in. */
    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** The command declared under that name or alias, or null. */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line (without its slash) as the sender; false when no plug-in declares the command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions of a command line (without its slash); the last word is the one being typed. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) {
            return null;
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    /** Lets a player join at 0 64 0; the same name always has the same id. */
    public Player join(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new Player(name, id, new Location(world, 0, 64, 0), out);
            world.getEntities().add(player);
        }
        return player;
    }

    public Collection<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** The online player of that name, in any case, or null. */
    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public World getWorld() {
        return world;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Prints a line to the console, without colour codes. */
    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }
}
