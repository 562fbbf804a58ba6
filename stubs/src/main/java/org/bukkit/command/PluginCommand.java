// Stand-in for the Bukkit API, not the real one: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, JavaPlugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
