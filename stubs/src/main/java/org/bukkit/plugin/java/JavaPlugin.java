// Stand-in for the Bukkit API, not the real one: the base of a plug-in, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    /** Called by the server before onEnable: its server, the name from plugin.yml and its data folder. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                server.print("[" + name + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Runs one of this plug-in's commands; false when it does not handle it. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** This plug-in's command of that name, or null when its plugin.yml does not declare it. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** config.yml of the data folder, read on first use. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder again. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Writes the config to config.yml in the data folder. */
    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }

    /** Copies the plug-in's own config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies a resource of the plug-in into the data folder; an existing file stays unless replace is set. */
    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The plug-in holds no resource " + resourcePath);
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
