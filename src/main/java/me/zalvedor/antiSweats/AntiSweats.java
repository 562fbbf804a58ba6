/*
 * Runs a Bukkit plugin that gates mining and item use by named sessions and answers the antisweats
 * command and its tab completion. onEnable writes the config files, builds the session and
 * player-data managers, then registers two listeners. onEnable must run before any command,
 * because every handler reads the manager fields it sets. onCommand dispatches on the first
 * argument to the session, rule or player handler, and each handler checks argument counts and
 * input before calling a manager and reporting the outcome in coloured chat. Rule keys are either
 * fixed keys from CappedResource, paired per resource as a block key and a cap key, or item-limit
 * keys that ItemLimitRule builds from a Material.
 */
package me.zalvedor.antiSweats;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One object is both the executor for the command (through JavaPlugin's own onCommand) and its tab
 * completer, so completion and handling share the same managers.
 */
public final class AntiSweats extends JavaPlugin implements TabCompleter {

    /**
     * Assigned in onEnable and never replaced afterwards. It answers every question about
     * sessions, their rules, cap limits, unlock sessions and which session is active.
     */
    private SessionManager sessionManager;
    /**
     * Holds mined counts per player, keyed by the player's UUID and a cap rule key. It is read by
     * player info and cleared by player reset.
     */
    private PlayerDataManager playerDataManager;

    // Single source of truth for validation
    public static final Set<String> VALID_RULES = CappedResource.allRuleKeys();

    /**
     * A rule is valid if it is one of the fixed keys, or if ItemLimitRule.parse turns it into a
     * non-null rule. The fixed set is checked first, so an ordinary key never reaches the parser.
     */
    public static boolean isValidRule(String rule) {
        if (VALID_RULES.contains(rule)) {
            return true;
        }
        // A null from parse is treated as "not an item-limit rule", the same way the tab completer
        // filters out null parses.
        return ItemLimitRule.parse(rule) != null;
    }

    @Override
    public void onEnable() {
        // Bukkit copies the bundled config.yml only when none exists yet, so an edited file on
        // disk is kept.
        saveDefaultConfig();
        // Save the reference defaults file so it's always available for /as session default.
        if (!new File(getDataFolder(), "default-config.yml").exists()) {
            saveResource("default-config.yml", false);
        }
        // Both managers are created after the files are written and before the listeners are
        // registered, so the getters already return them by the time any event reaches a listener.
        sessionManager = new SessionManager(this);
        playerDataManager = new PlayerDataManager(this);

        getServer().getPluginManager().registerEvents(new MiningListener(this), this);
        getServer().getPluginManager().registerEvents(new ItemLimitListener(this), this);
        // Register this plugin as the TabCompleter for /as.
        PluginCommand cmd = getCommand("antisweats");
        // getCommand returns null when plugin.yml does not declare the command. The guard skips
        // tab completion in that case instead of failing the whole enable.
        if (cmd != null) cmd.setTabCompleter(this);
        // The name of the active session is logged once, which shows which session the managers
        // picked up at startup.
        getLogger().info("AntiSweats enabled. Active session: " +
                sessionManager.getActiveSessionName());
    }

    @Override
    public void onDisable() {
        getLogger().info("AntiSweats disabled.");
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        // Returning false for any other command makes Bukkit print that command's usage instead.
        if (!command.getName().equalsIgnoreCase("antisweats")) return false;

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Only the subcommand word is lowercased. Session names, rule keys and player names in
        // later arguments are passed on exactly as typed.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // The config is re-read before sessionManager.reload runs, so anything that
                // manager reads from the plugin's config sees the fresh file rather than the
                // cached copy.
                reloadConfig();
                sessionManager.reload();
                sender.sendMessage(ChatColor.GREEN + "Config reloaded.");
            }
            case "session" -> handleSessionCommand(sender, args);
            case "rule"    -> handleRuleCommand(sender, args);
            case "player"  -> handlePlayerCommand(sender, args);
            default        -> sendHelp(sender);
        }
        // Always returns true, so Bukkit never prints the plugin.yml usage text. Every wrong-usage
        // path sends its own message instead.
        return true;
    }

    /**
     * Context-aware tab completion for all /as subcommands.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        // Returning null hands other commands back to Bukkit's default completion, which suggests
        // player names.
        if (!command.getName().equalsIgnoreCase("antisweats")) return null;

        // Bukkit passes the token being typed as the last element, which is an empty string right
        // after a space. So one element means the subcommand itself is being completed.
        if (args.length == 1) {
            return filter(List.of("reload", "session", "rule", "player"), args[0]);
        }

        // Arrow cases never fall through. Any argument position a case does not handle drops to
        // the empty list at the end of the method.
        switch (args[0].toLowerCase()) {
            case "session" -> {
                if (args.length == 2) {
                    return filter(List.of("list", "switch", "create", "delete", "reset", "info", "default"), args[1]);
                }
                if (args.length == 3) {
                    return switch (args[1].toLowerCase()) {
                        // These subcommands act on a session that already exists, so existing
                        // names are offered. create names a new session, so it gets no
                        // suggestions.
                        case "switch", "delete", "reset", "info", "default" -> filter(sessionManager.getAllSessions(), args[2]);
                        default -> List.of();
                    };
                }
            }
            case "rule" -> {
                if (args.length == 2) {
                    return filter(List.of("add", "remove", "list"), args[1]);
                }
                if (args.length == 3) {
                    return switch (args[1].toLowerCase()) {
                        case "add", "remove" -> filter(sessionManager.getAllSessions(), args[2]);
                        default -> List.of();
                    };
                }
                if (args.length == 4) {
                    return switch (args[1].toLowerCase()) {
                        // The shared key set is copied into a new list so that the "limit" keyword
                        // can be added without changing VALID_RULES.
                        case "add" -> {
                            // Static rules + the "limit" keyword that introduces item limits.
                            List<String> options = new ArrayList<>(VALID_RULES);
                            options.add("limit");
                            yield filter(options, args[3]);
                        }
                        case "remove" -> {
                            // Active rules in this session + "limit" keyword for item limits.
                            List<String> options = new ArrayList<>(sessionManager.getSessionRules(args[2]));
                            options.add("limit");
                            yield filter(options, args[3]);
                        }
                        default -> List.of();
                    };
                }
                // /as rule add|remove <session> limit <MATERIAL>
                if (args.length == 5 && "limit".equalsIgnoreCase(args[3])) {
                    return switch (args[1].toLowerCase()) {
                        case "add" -> {
                            // All block/item material names.
                            List<String> names = Arrays.stream(Material.values())
                                    .map(Material::name)
                                    .collect(Collectors.toList());
                            yield filter(names, args[4]);
                        }
                        case "remove" -> {
                            // Only materials that have an active limit in this session.
                            List<String> active = sessionManager.getSessionRules(args[2]).stream()
                                    .filter(ItemLimitRule::isItemLimitRuleFormat)
                                    .map(ItemLimitRule::parse)
                                    .filter(Objects::nonNull)
                                    .map(r -> r.material.name())
                                    .collect(Collectors.toList());
                            yield filter(active, args[4]);
                        }
                        default -> List.of();
                    };
                }
            }
            case "player" -> {
                if (args.length == 2) {
                    return filter(List.of("reset", "info"), args[1]);
                }
                if (args.length == 3) {
                    // Offers only online players, which matches the player handlers: they look
                    // players up through getPlayer and reject anyone not found online.
                    List<String> names = getServer().getOnlinePlayers().stream()
                            .map(Player::getName)
                            .collect(Collectors.toList());
                    return filter(names, args[2]);
                }
                if (args.length == 4 && "reset".equalsIgnoreCase(args[1])) {
                    // The optional resource argument of player reset gets rule-key suggestions
                    // from CappedResource.
                    return filter(CappedResource.allRuleKeys(), args[3]);
                }
            }
        }
        // An empty list, unlike null, stops Bukkit from falling back to player-name suggestions at
        // positions this method does not handle.
        return List.of();
    }

    /** Filters options to those starting with typed (case-insensitive), sorted alphabetically. */
    private List<String> filter(Collection<String> options, String typed) {
        // Both sides are lowercased before the prefix test. For example, typed "Se" becomes "se"
        // and matches "session" but not "switch". The matches are then sorted in natural String
        // order.
        String lower = typed.toLowerCase();
        return options.stream()
                .filter(o -> o.toLowerCase().startsWith(lower))
                .sorted()
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------
    // /as session ...
    // ---------------------------------------------------------------

    private void handleSessionCommand(CommandSender sender, String[] args) {
        // With no session subcommand, the handler only reports the active session name.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Active session: " +
                    ChatColor.WHITE + sessionManager.getActiveSessionName());
            return;
        }

        switch (args[1].toLowerCase()) {
            case "list" -> {
                // The count is printed before the names. Each name is then compared exactly with
                // the active name so that the active session is marked.
                Set<String> sessions = sessionManager.getAllSessions();
                sender.sendMessage(ChatColor.YELLOW + "Sessions (" + sessions.size() + "):");
                for (String s : sessions) {
                    String marker = s.equals(sessionManager.getActiveSessionName())
                            ? ChatColor.GREEN + " (active)" : "";
                    sender.sendMessage(ChatColor.WHITE + "  - " + s + marker);
                }
            }
            case "switch" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /as session switch <name>");
                    return;
                }
                String name = args[2];
                // A false from setSession is reported as an unknown session name.
                if (sessionManager.setSession(name)) {
                    sender.sendMessage(ChatColor.GREEN + "Switched to session: " + name);
                } else {
                    sender.sendMessage(ChatColor.RED + "Session not found: " + name);
                }
            }
            case "create" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /as session create <name>");
                    return;
                }
                String name = args[2];
                // A false from createSession is reported as a name that is already taken.
                if (sessionManager.createSession(name)) {
                    sender.sendMessage(ChatColor.GREEN + "Session created: " + name);
                } else {
                    sender.sendMessage(ChatColor.RED + "A session with that name already exists.");
                }
            }
            case "delete" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /as session delete <name>");
                    return;
                }
                String name = args[2];
                // The active session is refused before deleteSession is called, so the session
                // currently in use cannot be deleted through this command.
                if (name.equals(sessionManager.getActiveSessionName())) {
                    sender.sendMessage(ChatColor.RED + "You can't delete the active session.");
                    return;
                }
                if (sessionManager.deleteSession(name)) {
                    sender.sendMessage(ChatColor.GREEN + "Session deleted: " + name);
                } else {
                    sender.sendMessage(ChatColor.RED + "Session not found: " + name);
                }
            }
            case "reset" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /as session reset <name>");
                    return;
                }
                String name = args[2];
                // A false from resetSession is reported as a missing session. On success the
                // message says all rules were cleared.
                if (sessionManager.resetSession(name)) {
                    sender.sendMessage(ChatColor.GREEN + "Session reset: " + name + " (all rules cleared).");
                } else {
                    sender.sendMessage(ChatColor.RED + "Session not found: " + name);
                }
            }
            case "info" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /as session info <name>");
                    return;
                }
                String name = args[2];
                // Existence is checked first, so an unknown name gets a clear error instead of an
                // empty rule list.
                if (!sessionManager.sessionExists(name)) {
                    sender.sendMessage(ChatColor.RED + "Session not found: " + name);
                    return;
                }
                List<String> rules = sessionManager.getSessionRules(name);
                sender.sendMessage(ChatColor.YELLOW + "Session: " + ChatColor.WHITE + name);
                sender.sendMessage(ChatColor.YELLOW + "Active restrictions:");
                if (rules.isEmpty()) {
                    sender.sendMessage(ChatColor.GRAY + "  None");
                } else {
                    for (String rule : rules) {
                        // The unlock session is looked up by rule key alone, not per session. When
                        // it is non-null it is appended in grey after the rule.
                        String unlockSession = sessionManager.getUnlockSession(rule);
                        // Cap rules show their cap; item limits show "limit:" instead.
                        CappedResource resource = CappedResource.byRuleKey(rule);
                        // byRuleKey can return a resource for either of its keys, so a rule counts
                        // as a cap rule only if it equals that resource's capRule. For example,
                        // the block key of a resource gets no cap suffix.
                        boolean isCapRule = resource != null && rule.equals(resource.capRule);
                        boolean isItemLimitRule = ItemLimitRule.isItemLimitRuleFormat(rule);
                        String capSuffix = "";
                        if (isCapRule || isItemLimitRule) {
                            // The stored limit for this session and rule is shown as "[cap: N]" or
                            // "[limit: N]", or as "not set" when getCapLimit returns null.
                            Integer limit = sessionManager.getCapLimit(name, rule);
                            String label = isItemLimitRule ? "limit" : "cap";
                            capSuffix = limit != null ? " [" + label + ": " + limit + "]" : " [" + label + ": not set]";
                        }
                        if (unlockSession != null) {
                            sender.sendMessage(ChatColor.RED + "  - " + rule + capSuffix +
                                    ChatColor.GRAY + " (unlocks at " + unlockSession + ")");
                        } else {
                            sender.sendMessage(ChatColor.RED + "  - " + rule + capSuffix);
                        }
                    }
                }
            }
            case "default" -> {
                // Without a session name, every session is restored. With a name, only that
                // session is restored.
                if (args.length < 3) {
                    // Restore all sessions
                    if (sessionManager.restoreAllSessionsToDefaults()) {
                        sender.sendMessage(ChatColor.GREEN + "All sessions restored to their default rules.");
                    } else {
                        sender.sendMessage(ChatColor.RED + "Could not read default-config.yml. Try restarting the server.");
                    }
                } else {
                    // Restore one session
                    String name = args[2];
                    // Existence is checked first, so a false from restoreSessionToDefaults is
                    // reported as a failure to read default-config.yml rather than as a missing
                    // session.
                    if (!sessionManager.sessionExists(name)) {
                        sender.sendMessage(ChatColor.RED + "Session not found: " + name);
                        return;
                    }
                    if (sessionManager.restoreSessionToDefaults(name)) {
                        sender.sendMessage(ChatColor.GREEN + "Session " + ChatColor.WHITE + name +
                                ChatColor.GREEN + " restored to default rules.");
                    } else {
                        sender.sendMessage(ChatColor.RED + "Could not read default-config.yml. Try restarting the server.");
                    }
                }
            }
            // An unknown session subcommand gets a short error rather than the full help text.
            default -> sender.sendMessage(ChatColor.RED + "Unknown session subcommand. Use /as for help.");
        }
    }

    // ---------------------------------------------------------------
    // /as rule ...
    // ---------------------------------------------------------------

    private void handleRuleCommand(CommandSender sender, String[] args) {
        // With no rule subcommand, the handler prints usage and points to rule list.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW +
                    "Usage: /as rule <add|remove|list>. Run /as rule list to see all rule types.");
            return;
        }

        switch (args[1].toLowerCase()) {
            case "add" -> {
                // Forms:
                //   /as rule add <session> <rule> [cap]              -> block/cap rules
                //   /as rule add <session> limit <MATERIAL> <amount> -> item limits
                if (args.length < 4) {
                    sender.sendMessage(ChatColor.RED +
                            "Usage: /as rule add <session> <rule|limit> ...");
                    return;
                }
                String session = args[2];
                // Item-limit form: third token is the literal "limit" keyword.
                if ("limit".equalsIgnoreCase(args[3])) {
                    handleAddItemLimit(sender, session, args);
                    return;
                }

                String rule = args[3];
                // Reject item-limit rule keys typed directly here
                if (ItemLimitRule.isItemLimitRuleFormat(rule)) {
                    sender.sendMessage(ChatColor.RED +
                            "Item limits now use: /as rule add " + session +
                            " limit <MATERIAL> <amount>");
                    return;
                }
                // Rules that are neither fixed keys nor parseable item limits are rejected here,
                // before anything is stored.
                if (!isValidRule(rule)) {
                    sender.sendMessage(ChatColor.RED + "Unknown rule: " + rule +
                            ". Use /as rule list, or /as rule add " + session +
                            " limit <MATERIAL> <amount> for item limits.");
                    return;
                }

                // Works out whether the rule is the cap key of a resource. Only cap keys need a
                // numeric limit in the fifth argument.
                CappedResource resource = CappedResource.byRuleKey(rule);
                boolean isCapRule = resource != null && rule.equals(resource.capRule);

                Integer limit = null;
                if (isCapRule) {
                    // A cap rule without an amount prints usage specific to that rule. Block rules
                    // ignore any extra arguments.
                    if (args.length < 5) {
                        sender.sendMessage(ChatColor.RED +
                                "Usage: /as rule add <session> " + rule + " <limit>");
                        return;
                    }
                    try {
                        // Text such as "abc", "1.5" or a number outside the int range throws
                        // NumberFormatException, and every such case is reported instead of being
                        // stored.
                        limit = Integer.parseInt(args[4]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "Limit must be a whole number, got: " + args[4]);
                        return;
                    }
                    // Zero and negative limits are refused, so any limit passed to addRule from
                    // here is at least 1.
                    if (limit <= 0) {
                        sender.sendMessage(ChatColor.RED + "Limit must be greater than 0.");
                        return;
                    }
                }

                // The limit stays null for block rules and holds the parsed value for cap rules.
                SessionManager.AddRuleResult result =
                        sessionManager.addRule(session, rule, limit);
                switch (result) {
                    case SUCCESS -> {
                        String suffix = isCapRule ? " with a limit of " + limit : "";
                        sender.sendMessage(ChatColor.GREEN + "Rule " + ChatColor.WHITE + rule +
                                ChatColor.GREEN + " added to " + session + suffix + ".");
                    }
                    case SESSION_NOT_FOUND ->
                            sender.sendMessage(ChatColor.RED + "Session not found: " + session);
                    case ALREADY_ACTIVE ->
                            sender.sendMessage(ChatColor.YELLOW +
                                    "That rule is already active in " + session + ".");
                    // Names the other key of the resource's block/cap pair. If the rule is the
                    // block key, the cap key is shown; otherwise the block key is shown.
                    case CONFLICTING_RULE_ACTIVE -> {
                        String conflicting = rule.equals(resource.blockRule)
                                ? resource.capRule
                                : resource.blockRule;
                        sender.sendMessage(ChatColor.RED + "Can't add " + rule + ": " +
                                conflicting + " is already active in " + session +
                                ". Remove it first.");
                    }
                }
            }
            case "remove" -> {
                // Forms:
                //   /as rule remove <session> <rule>
                //   /as rule remove <session> limit <MATERIAL>
                if (args.length < 4) {
                    sender.sendMessage(ChatColor.RED +
                            "Usage: /as rule remove <session> <rule|limit> ...");
                    return;
                }
                String session = args[2];
                // The remove form branches on the same "limit" keyword as the add form, so item
                // limits are removed by material name.
                if ("limit".equalsIgnoreCase(args[3])) {
                    handleRemoveItemLimit(sender, session, args);
                    return;
                }
                String rule = args[3];
                // Existence is checked first, so a false from removeRule can be reported as "rule
                // wasn't active" rather than as a missing session.
                if (!sessionManager.sessionExists(session)) {
                    sender.sendMessage(ChatColor.RED + "Session not found: " + session);
                    return;
                }
                if (sessionManager.removeRule(session, rule)) {
                    sender.sendMessage(ChatColor.GREEN + "Rule " + ChatColor.WHITE + rule +
                            ChatColor.GREEN + " removed from " + session + ".");
                } else {
                    sender.sendMessage(ChatColor.YELLOW +
                            "That rule wasn't active in " + session + ".");
                }
            }
            case "list" -> {
                sender.sendMessage(ChatColor.YELLOW + "Mining/block rules:");
                // The fixed keys are listed in the set's iteration order. Item limits are
                // described by syntax only, because any material can carry one.
                for (String rule : VALID_RULES) {
                    sender.sendMessage(ChatColor.WHITE + "  - " + rule);
                }
                sender.sendMessage(ChatColor.YELLOW + "Item limit rules: " +
                        ChatColor.WHITE + "/as rule add <session> limit <MATERIAL> <amount>" +
                        ChatColor.GRAY + " (e.g. limit TNT 20, limit ENDER_PEARL 8 - any valid material)");
            }
            default ->
                    sender.sendMessage(ChatColor.RED + "Unknown rule subcommand. Use: add, remove, list.");
        }
    }

    /**
     * Handles: /as rule add <session> limit <MATERIAL> <amount>
     * Delegates storage to the standard addRule() with the canonical item-limit key.
     */
    private void handleAddItemLimit(CommandSender sender, String session, String[] args) {
        // args: [0]=rule, [1]=add, [2]=session, [3]=limit, [4]=MATERIAL, [5]=amount
        if (args.length < 6) {
            // The item-limit add needs six tokens: rule, add, session, limit, material and amount.
            sender.sendMessage(ChatColor.RED +
                    "Usage: /as rule add " + session + " limit <MATERIAL> <amount>");
            return;
        }

        String materialName = args[4];
        // matchMaterial accepts names regardless of case, so "tnt" resolves to TNT. It returns
        // null for names it cannot resolve.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            sender.sendMessage(ChatColor.RED + "Unknown material: " + materialName);
            return;
        }

        int limit;
        try {
            // The amount gets the same checks as a cap limit: it must be a whole int and greater
            // than zero.
            limit = Integer.parseInt(args[5]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Limit must be a whole number, got: " + args[5]);
            return;
        }
        if (limit <= 0) {
            sender.sendMessage(ChatColor.RED + "Limit must be greater than 0.");
            return;
        }

        // The key is built from the resolved Material, not from the typed text. So "tnt" and "TNT"
        // map to the same stored rule, and a second add reports ALREADY_ACTIVE.
        String rule = ItemLimitRule.ruleKeyFor(material);
        SessionManager.AddRuleResult result = sessionManager.addRule(session, rule, limit);
        switch (result) {
            case SUCCESS -> sender.sendMessage(ChatColor.GREEN + "Item limit for " +
                    ChatColor.WHITE + material.name() + ChatColor.GREEN +
                    " added to " + session + " with a limit of " + limit + ".");
            case SESSION_NOT_FOUND ->
                    sender.sendMessage(ChatColor.RED + "Session not found: " + session);
            case ALREADY_ACTIVE ->
                    sender.sendMessage(ChatColor.YELLOW + "A limit for " + material.name() +
                            " is already active in " + session + ".");
            // A conflict result gets only a generic failure message, because an item limit has no
            // block/cap partner to name.
            case CONFLICTING_RULE_ACTIVE ->
                    sender.sendMessage(ChatColor.RED + "Couldn't add that limit.");
        }
    }

    /**
     * Handles: /as rule remove <session> limit <MATERIAL>
     * Delegates to removeRule() with the canonical item-limit key.
     */
    private void handleRemoveItemLimit(CommandSender sender, String session, String[] args) {
        // args: [0]=rule, [1]=remove, [2]=session, [3]=limit, [4]=MATERIAL
        if (args.length < 5) {
            sender.sendMessage(ChatColor.RED +
                    "Usage: /as rule remove " + session + " limit <MATERIAL>");
            return;
        }

        String materialName = args[4];
        // The material is validated before the session is checked, so a bad material name is
        // reported even for an unknown session.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            sender.sendMessage(ChatColor.RED + "Unknown material: " + materialName);
            return;
        }

        if (!sessionManager.sessionExists(session)) {
            sender.sendMessage(ChatColor.RED + "Session not found: " + session);
            return;
        }

        // The same canonical key as in handleAddItemLimit, so removal finds the limit whatever
        // case the material was typed in.
        String rule = ItemLimitRule.ruleKeyFor(material);
        if (sessionManager.removeRule(session, rule)) {
            sender.sendMessage(ChatColor.GREEN + "Item limit for " + ChatColor.WHITE +
                    material.name() + ChatColor.GREEN + " removed from " + session + ".");
        } else {
            sender.sendMessage(ChatColor.YELLOW + "There was no limit for " + material.name() +
                    " active in " + session + ".");
        }
    }

    // ---------------------------------------------------------------
    // /as player ...
    // ---------------------------------------------------------------

    private void handlePlayerCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED +
                    "Usage: /as player <reset|info> <player> [resource]");
            return;
        }

        switch (args[1].toLowerCase()) {
            case "reset" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED +
                            "Usage: /as player reset <player> [resource]");
                    return;
                }
                // getPlayer searches only online players. Counts of offline players therefore
                // cannot be reset through this command.
                Player target = getServer().getPlayer(args[2]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED +
                            "Player not found or not online: " + args[2]);
                    return;
                }

                // Resource given -> reset only that count; otherwise reset everything.
                if (args.length >= 4) {
                    String resourceRule = args[3];
                    // Validate that it's a known cap rule key.
                    CappedResource resource = CappedResource.byRuleKey(resourceRule);
                    // Only a resource's cap key is accepted. Its block key, or any unknown string,
                    // is refused, because counts are stored under cap keys.
                    if (resource == null || !resourceRule.equals(resource.capRule)) {
                        sender.sendMessage(ChatColor.RED +
                                "Unknown resource: " + resourceRule +
                                ". Use a cap rule key, e.g. diamond-mining-cap.");
                        return;
                    }
                    // Counts are keyed by UUID, so a player who renames keeps their counts. The
                    // returned flag tells whether a count existed before the reset.
                    boolean had = playerDataManager.resetMinedCount(
                            target.getUniqueId(), resourceRule);
                    if (had) {
                        sender.sendMessage(ChatColor.GREEN + "Reset " + resourceRule +
                                " count for " + target.getName() + ".");
                    } else {
                        sender.sendMessage(ChatColor.YELLOW + target.getName() +
                                " had no recorded " + resourceRule + " count.");
                    }
                } else {
                    boolean had = playerDataManager.resetAllMinedCounts(target.getUniqueId());
                    if (had) {
                        sender.sendMessage(ChatColor.GREEN + "Reset all mining counts for " +
                                target.getName() + ".");
                    } else {
                        sender.sendMessage(ChatColor.YELLOW + target.getName() +
                                " had no recorded mining counts.");
                    }
                }
            }
            case "info" -> {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /as player info <player>");
                    return;
                }
                Player target = getServer().getPlayer(args[2]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED +
                            "Player not found or not online: " + args[2]);
                    return;
                }
                sender.sendMessage(ChatColor.YELLOW + "Mining counts for " +
                        ChatColor.WHITE + target.getName() + ChatColor.YELLOW + ":");
                // Limits shown here come from the active session, not from any named session.
                String active = sessionManager.getActiveSessionName();
                boolean any = false;
                // A resource is listed when the player has a count or the active session sets a
                // cap. For example, count 3 with cap 10 prints "3 / 10", while count 0 with no cap
                // is skipped.
                for (CappedResource resource : CappedResource.ALL_RESOURCES) {
                    int count = playerDataManager.getMinedCount(
                            target.getUniqueId(), resource.capRule);
                    Integer limit = sessionManager.getCapLimit(active, resource.capRule);
                    if (count != 0 || limit != null) {
                        any = true;
                        String limitText = limit != null ? String.valueOf(limit) : "no cap set";
                        sender.sendMessage(ChatColor.WHITE + "  - " + resource.displayName +
                                ": " + count + " / " + limitText);
                    }
                }
                // The "no activity" line appears only when every resource was skipped.
                if (!any) {
                    sender.sendMessage(ChatColor.GRAY + "  No mining activity recorded.");
                }
            }
            default -> sender.sendMessage(ChatColor.RED +
                    "Unknown player subcommand. Use: reset, info.");
        }
    }

    // ---------------------------------------------------------------
    // Help
    // ---------------------------------------------------------------

    private void sendHelp(CommandSender sender) {
        // Lists every form the handlers accept, including both rule-add forms and the two default
        // variants.
        sender.sendMessage(ChatColor.YELLOW + "--- AntiSweats Commands ---");
        sender.sendMessage(ChatColor.WHITE + "/as reload");
        sender.sendMessage(ChatColor.WHITE + "/as session list");
        sender.sendMessage(ChatColor.WHITE + "/as session switch <name>");
        sender.sendMessage(ChatColor.WHITE + "/as session create <name>");
        sender.sendMessage(ChatColor.WHITE + "/as session delete <name>");
        sender.sendMessage(ChatColor.WHITE + "/as session reset <name>");
        sender.sendMessage(ChatColor.WHITE + "/as session info <name>");
        sender.sendMessage(ChatColor.WHITE + "/as session default" +
                ChatColor.GRAY + " (restore ALL sessions to defaults)");
        sender.sendMessage(ChatColor.WHITE + "/as session default <name>" +
                ChatColor.GRAY + " (restore one session to defaults)");
        sender.sendMessage(ChatColor.WHITE + "/as rule list");
        sender.sendMessage(ChatColor.WHITE + "/as rule add <session> <rule> [cap]");
        sender.sendMessage(ChatColor.WHITE + "/as rule add <session> limit <MATERIAL> <amount>");
        sender.sendMessage(ChatColor.GRAY + "  (item limits, e.g. /as rule add session1 limit TNT 20)");
        sender.sendMessage(ChatColor.WHITE + "/as rule remove <session> <rule>");
        sender.sendMessage(ChatColor.WHITE + "/as rule remove <session> limit <MATERIAL>");
        sender.sendMessage(ChatColor.WHITE + "/as player info <player>");
        sender.sendMessage(ChatColor.WHITE + "/as player reset <player> [resource]");
    }
}
