package me.zalvedor.antiSweats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class SessionManager {

    private final JavaPlugin plugin;
    private String activeSessionName;

    public enum AddRuleResult {
        SUCCESS,
        SESSION_NOT_FOUND,
        ALREADY_ACTIVE,
        CONFLICTING_RULE_ACTIVE
    }

    public SessionManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.activeSessionName = plugin.getConfig().getString("active-session", "session1");
    }

    // -------------------------------------------------------------------------
    // Active session
    // -------------------------------------------------------------------------

    /** Re-reads the active session name from the config. */
    public void reload() {
        this.activeSessionName = plugin.getConfig().getString("active-session", "session1");
    }

    public String getActiveSessionName() {
        return activeSessionName;
    }

    public boolean setSession(String name) {
        if (!sessionExists(name)) return false;
        this.activeSessionName = name;
        plugin.getConfig().set("active-session", name);
        plugin.saveConfig();
        return true;
    }

    // -------------------------------------------------------------------------
    // Session lookup
    // -------------------------------------------------------------------------

    public boolean sessionExists(String name) {
        return plugin.getConfig().contains("sessions." + name);
    }

    public Set<String> getAllSessions() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("sessions");
        if (section == null) return Set.of();
        return section.getKeys(false);
    }

    /** Returns the run order, filtered to sessions that actually exist. */
    public List<String> getSessionOrder() {
        List<String> order = plugin.getConfig().getStringList("session-order");
        List<String> filtered = new ArrayList<>();
        for (String s : order) {
            if (sessionExists(s)) filtered.add(s);
        }
        return filtered;
    }

    // -------------------------------------------------------------------------
    // Session CRUD
    // -------------------------------------------------------------------------

    public boolean createSession(String name) {
        if (sessionExists(name)) return false;
        plugin.getConfig().set("sessions." + name + ".rules", new ArrayList<>());
        plugin.saveConfig();
        return true;
    }

    public boolean deleteSession(String name) {
        if (!sessionExists(name)) return false;
        plugin.getConfig().set("sessions." + name, null);
        plugin.saveConfig();
        return true;
    }

    /**
     * Wipes all rules and cap limits for a session, setting it to an empty baseline.
     */
    public boolean resetSession(String name) {
        if (!sessionExists(name)) return false;
        plugin.getConfig().set("sessions." + name + ".rules", new ArrayList<>());
        plugin.getConfig().set("sessions." + name + ".cap-limits", null);
        plugin.saveConfig();
        return true;
    }

    // -------------------------------------------------------------------------
    // Rules
    // -------------------------------------------------------------------------

    public List<String> getSessionRules(String name) {
        return plugin.getConfig().getStringList("sessions." + name + ".rules");
    }

    /**
     * Finds the next session after the LAST occurrence of ruleName in the session order.
     */
    public String getUnlockSession(String ruleName) {
        List<String> order = getSessionOrder();
        int lastRestrictedIndex = -1;
        for (int i = 0; i < order.size(); i++) {
            if (getSessionRules(order.get(i)).contains(ruleName)) {
                lastRestrictedIndex = i;
            }
        }
        if (lastRestrictedIndex == -1) return null;
        int nextIndex = lastRestrictedIndex + 1;
        if (nextIndex >= order.size()) return null;
        return order.get(nextIndex);
    }

    /**
     * Adds a rule to a session. Fails with AddRuleResult if the session doesn't exist,
     * the rule is already active, or its mutually-exclusive counterpart is already active.
     *
     * @param capLimit Optional integer cap limit, stored under the rule's key when not null.
     */
    public AddRuleResult addRule(String sessionName, String rule, Integer capLimit) {
        if (!sessionExists(sessionName)) return AddRuleResult.SESSION_NOT_FOUND;
        CappedResource resource = CappedResource.byRuleKey(rule);
        if (resource != null) {
            String conflictingRule = rule.equals(resource.blockRule) ? resource.capRule : resource.blockRule;
            if (getSessionRules(sessionName).contains(conflictingRule)) {
                return AddRuleResult.CONFLICTING_RULE_ACTIVE;
            }
        }
        List<String> rules = new ArrayList<>(getSessionRules(sessionName));
        if (rules.contains(rule)) return AddRuleResult.ALREADY_ACTIVE;
        rules.add(rule);
        plugin.getConfig().set("sessions." + sessionName + ".rules", rules);
        if (capLimit != null) {
            plugin.getConfig().set("sessions." + sessionName + ".cap-limits." + rule, capLimit);
        }
        plugin.saveConfig();
        return AddRuleResult.SUCCESS;
    }

    /** Convenience overload without a cap limit. */
    public AddRuleResult addRule(String sessionName, String rule) {
        return addRule(sessionName, rule, null);
    }

    /**
     * Removes a rule from a session. Also removes any associated cap-limit entry.
     */
    public boolean removeRule(String sessionName, String rule) {
        if (!sessionExists(sessionName)) return false;
        List<String> rules = new ArrayList<>(getSessionRules(sessionName));
        if (!rules.remove(rule)) return false;
        plugin.getConfig().set("sessions." + sessionName + ".rules", rules);
        plugin.getConfig().set("sessions." + sessionName + ".cap-limits." + rule, null);
        plugin.saveConfig();
        return true;
    }

    /** Returns true if ruleName is active in the currently running session. */
    public boolean isRestricted(String ruleName) {
        return getSessionRules(activeSessionName).contains(ruleName);
    }

    // -------------------------------------------------------------------------
    // Cap limits
    // -------------------------------------------------------------------------

    /**
     * Returns the cap limit for a cap rule in a specific session.
     */
    public Integer getCapLimit(String sessionName, String capRuleKey) {
        String path = "sessions." + sessionName + ".cap-limits." + capRuleKey;
        if (!plugin.getConfig().contains(path)) return null;
        return plugin.getConfig().getInt(path);
    }

    // -------------------------------------------------------------------------
    // Restore defaults (reads default-config.yml)
    // -------------------------------------------------------------------------

    private YamlConfiguration loadDefaultConfig() {
        File defaultFile = new File(plugin.getDataFolder(), "default-config.yml");
        if (!defaultFile.exists()) {
            plugin.getLogger().warning("default-config.yml not found - run /as reload or restart the server to restore it.");
            return null;
        }
        return YamlConfiguration.loadConfiguration(defaultFile);
    }

    /**
     * Restores a single session to its defaults as defined in default-config.yml.
     * If the session is no longer present in the defaults, its rules are cleared.
     */
    public boolean restoreSessionToDefaults(String sessionName) {
        YamlConfiguration defaults = loadDefaultConfig();
        if (defaults == null) return false;
        // Rules
        List<String> defaultRules = defaults.getStringList("sessions." + sessionName + ".rules");
        plugin.getConfig().set("sessions." + sessionName + ".rules", new ArrayList<>());
        plugin.getConfig().set("sessions." + sessionName + ".cap-limits", null);
        // Reapply defaults
        plugin.getConfig().set("sessions." + sessionName + ".rules", defaultRules);
        // Reapply cap limits if present in defaults
        ConfigurationSection defaultCaps = defaults.getConfigurationSection("sessions." + sessionName + ".cap-limits");
        if (defaultCaps != null) {
            for (String key : defaultCaps.getKeys(false)) {
                plugin.getConfig().set("sessions." + sessionName + ".cap-limits." + key,
                    defaultCaps.getInt(key));
            }
        }
        plugin.saveConfig();
        return true;
    }

    /**
     * Restores every currently configured session to its defaults from default-config.yml.
     * Sessions not present in the defaults have their rules and cap limits cleared.
     */
    public boolean restoreAllSessionsToDefaults() {
        YamlConfiguration defaults = loadDefaultConfig();
        if (defaults == null) return false;
        for (String sessionName : getAllSessions()) {
            plugin.getConfig().set("sessions." + sessionName + ".rules", new ArrayList<>());
            plugin.getConfig().set("sessions." + sessionName + ".cap-limits", null);
            List<String> defaultRules = defaults.getStringList("sessions." + sessionName + ".rules");
            plugin.getConfig().set("sessions." + sessionName + ".rules", defaultRules);
            ConfigurationSection defaultCaps = defaults.getConfigurationSection("sessions." + sessionName + ".cap-limits");
            if (defaultCaps != null) {
                for (String key : defaultCaps.getKeys(false)) {
                    plugin.getConfig().set("sessions." + sessionName + ".cap-limits." + key,
                        defaultCaps.getInt(key));
                }
            }
        }
        plugin.saveConfig();
        return true;
    }
}
