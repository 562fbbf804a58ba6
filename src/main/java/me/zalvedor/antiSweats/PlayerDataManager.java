package me.zalvedor.antiSweats;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps how many of each capped resource every player has mined, per cap
 * rule key (e.g. "gold-mining-cap"), in playerdata.yml in the plugin's data
 * folder. The file is read once on creation and written at each change, so
 * counts survive a restart.
 */
public class PlayerDataManager {

    private final AntiSweats plugin;
    private final File file;
    private final YamlConfiguration data;

    public PlayerDataManager(AntiSweats plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /** Returns how many the player has mined under the cap rule, 0 if none recorded. */
    public int getMinedCount(UUID playerId, String capRule) {
        return data.getInt(playerId + "." + capRule);
    }

    /** Counts one more mined under the cap rule and returns the new count. */
    public int incrementMinedCount(UUID playerId, String capRule) {
        int count = getMinedCount(playerId, capRule) + 1;
        data.set(playerId + "." + capRule, count);
        save();
        return count;
    }

    /** Forgets the player's count under the cap rule. Returns true if one was recorded. */
    public boolean resetMinedCount(UUID playerId, String capRule) {
        String path = playerId + "." + capRule;
        if (!data.contains(path)) return false;
        data.set(path, null);
        save();
        return true;
    }

    /** Forgets all of the player's counts. Returns true if any was recorded. */
    public boolean resetAllMinedCounts(UUID playerId) {
        ConfigurationSection counts = data.getConfigurationSection(playerId.toString());
        if (counts == null || counts.getKeys(false).isEmpty()) return false;
        data.set(playerId.toString(), null);
        save();
        return true;
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save playerdata.yml: " + e.getMessage());
        }
    }
}
