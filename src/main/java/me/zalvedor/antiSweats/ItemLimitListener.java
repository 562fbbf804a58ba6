package me.zalvedor.antiSweats;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Enforces per-item pickup limits defined as active-session rules with keys
 * in the format `<MATERIAL>_limit` (e.g. `IRON_INGOT_limit`, `DIAMOND_limit`).
 *
 * Listeners + scheduled corrections handle these vectors:
 * - Picking up items off the ground (EntityPickupItemEvent)
 * - Direct inventory manipulation: clicks, drag-distributes, double-click
 *   consolidation, shift-click moves (InventoryClickEvent /
 *   InventoryDragEvent)
 *
 * For the inventory-manipulation vectors, a scheduled correction on the next
 * tick checks whether the player's total of the affected material exceeds
 * the limit, removes the excess from the player's inventory slots and drops
 * it on the ground.
 *
 * When a player at the cap has a limited item lying nearby (within
 * REMINDER_RANGE blocks), a repeating reminder re-sends the cap message until
 * the player walks out of range or drops below the cap for that item type.
 */
public class ItemLimitListener implements Listener {

    /** Distance, in blocks, from the player at which the reminder triggers. */
    private static final double REMINDER_RANGE = 6.0;

    /** Tick period between reminder re-checks (20 ticks = 1 second). */
    private static final long REMINDER_PERIOD_TICKS = 20L;

    private final AntiSweats plugin;

    /** Active reminders keyed by playerUniqueId + ":" + materialName. */
    private final Map<String, BukkitTask> activeReminders = new ConcurrentHashMap<>();

    /** Players with a correction already scheduled, so only one is queued per player at a time. */
    private final Set<UUID> pendingCorrection = ConcurrentHashMap.newKeySet();

    /** Throttles the at-capacity chat message so rapid-fire events don't spam. */
    private final Map<String, Long> lastMessageTime = new ConcurrentHashMap<>();
    /**
     * Minimum gap between at-cap messages for one player and material: 1000 ms.
     */
    private static final long MESSAGE_COOLDOWN_MS = 1000L;

    public ItemLimitListener(AntiSweats plugin) {
        this.plugin = plugin;
    }

    /**
     * Primary ground-pickup enforcement. Event priority HIGHEST + ignoreCancelled=true
     * skips pickups another plugin has already cancelled.
     * Also handles partial pickups: if a stack holds more than the player has
     * room for under their cap, only the portion that fits is given and the
     * remainder stays on the ground in the same item entity.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        ItemStack groundStack = event.getItem().getItemStack();
        Material material = groundStack.getType();
        // Key in the `<MATERIAL>_limit` form, e.g. DIAMOND gives DIAMOND_limit.
        String ruleKey = ItemLimitRule.ruleKeyFor(material);

        SessionManager sm = plugin.getSessionManager();
        if (!sm.isRestricted(ruleKey)) {
            return;
        }
        Integer limit = sm.getCapLimit(sm.getActiveSessionName(), ruleKey);
        // A restricted rule with no configured cap value leaves the pickup alone.
        if (limit == null) {
            return;
        }

        int currentlyOwned = InventoryScanner.countTotalOwned(player, material);
        // Owned includes items inside bundles and container items, so a filled shulker box uses up
        // room. Example: limit 16, owned 10 gives room 6.
        int room = limit - currentlyOwned;

        // Room is negative when already over the cap; that is blocked the same way.
        if (room <= 0) {
            // Player is already at or over the cap. Block and remind.
            event.setCancelled(true);
            sendLimitMessageThrottled(player, material, limit);
            startReminder(player, material, limit);
            return;
        }

        int incoming = groundStack.getAmount();
        // Example: room 6 and a ground stack of 4 fits, so the pickup proceeds untouched.
        if (incoming <= room) {
            // Fits entirely. Vanilla will handle it.
            return;
        }

        // Partial pickup: take what fits, leave the rest on the ground.
        event.setCancelled(true);

        // Cloned so the ground entity's own stack is not altered, and so name, enchantments and
        // other meta carry over.
        ItemStack toGive = groundStack.clone();
        toGive.setAmount(room);
        Map<Integer, ItemStack> notFitted =
                player.getInventory().addItem(toGive);
        // addItem returns whatever didn't fit. Example: room 6 but space for 4 leaves 2 unplaced,
        // so 4 are given; with 20 incoming the leftover is 16.
        int actuallyGiven = room;
        for (ItemStack notPlaced : notFitted.values()) {
            actuallyGiven -= notPlaced.getAmount();
        }
        int leftover = incoming - actuallyGiven;

        Item groundItem = event.getItem();
        if (leftover > 0) {
            ItemStack remainder = groundStack.clone();
            remainder.setAmount(leftover);
            // The same entity keeps the remainder instead of a new drop being spawned.
            groundItem.setItemStack(remainder);
        } else {
            groundItem.remove();
        }

        if (actuallyGiven > 0) {
            sendLimitMessageThrottled(player, material, limit);
            startReminder(player, material, limit);
        } else {
            // addItem placed zero items (inventory was full).
            player.sendMessage(ChatColor.RED + "Your inventory is full - couldn't pick up any "
                    + material.name() + ".");
        }
    }

    // =========================================================================
    // Inventory manipulation enforcement (shift-click, double-click, chest-drag,
    // etc). Runs one tick later so Bukkit's own resolution is complete and our
    // correction is based on the final inventory state.
    // =========================================================================

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only schedule correction if any item involved in this click is limited.
        if (!involvesAnyLimitedMaterial(event.getCurrentItem(), event.getCursor())) {
            return;
        }
        // Nothing is corrected here: the click is resolved after listeners run, so the check waits
        // for next tick's final inventory.
        scheduleCorrection(player);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only the stack being spread is checked; the drag distributes the old cursor's items.
        if (!involvesAnyLimitedMaterial(event.getOldCursor())) {
            return;
        }
        scheduleCorrection(player);
    }

    /** True if any of the given stacks contain a material that has an active _limit rule. */
    private boolean involvesAnyLimitedMaterial(ItemStack... stacks) {
        SessionManager sm = plugin.getSessionManager();
        for (ItemStack stack : stacks) {
            if (stack == null || stack.getType() == Material.AIR) continue;
            String ruleKey = ItemLimitRule.ruleKeyFor(stack.getType());
            if (sm.isRestricted(ruleKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules exactly one correction task per player per tick. Subsequent
     * events in the same tick are no-ops (the scheduled task will handle them
     * all in one pass).
     */
    private void scheduleCorrection(Player player) {
        UUID id = player.getUniqueId();
        // add returns false if a correction is already queued, so any number of events in one tick
        // share one pass.
        if (!pendingCorrection.add(id)) {
            return;
        }
        // runTask runs on the main thread on the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Cleared first, even for a player who has gone offline, so later events can queue
            // again.
            pendingCorrection.remove(id);
            // The player may have quit before the tick ran.
            if (!player.isOnline()) return;
            correctOverLimitItems(player);
        });
    }

    /**
     * Runs one tick after an inventory event. For each limited material in the
     * active session, checks if the player's total count exceeds the limit;
     * if so, pulls the excess out of their inventory slots and drops it on the
     * ground. Fires the message + reminder as for ground pickup.
     */
    private void correctOverLimitItems(Player player) {
        SessionManager sm = plugin.getSessionManager();
        String activeSession = sm.getActiveSessionName();
        // Iterates over a copy, so the session's rule collection can change during the loop
        // without affecting it.
        for (String ruleKey : new HashSet<>(sm.getSessionRules(activeSession))) {
            ItemLimitRule rule = ItemLimitRule.parse(ruleKey);
            // Rules that ItemLimitRule.parse rejects are skipped.
            if (rule == null) continue;
            Integer limit = sm.getCapLimit(activeSession, ruleKey);
            if (limit == null) continue;

            Material material = rule.material;
            int currentlyOwned = InventoryScanner.countTotalOwned(player, material);
            // Example: limit 16, owned 20 gives excess 4.
            int excess = currentlyOwned - limit;
            if (excess <= 0) continue;

            // Pull excess out of the player's inventory slots.
            int removed = removeFromMainInventory(player, material, excess);

            // Drop what was removed at the player's feet.
            if (removed > 0) {
                ItemStack dropped = new ItemStack(material, removed);
                player.getWorld().dropItemNaturally(player.getLocation(), dropped);
            }

            // The message and reminder are sent even when nothing could be removed.
            sendLimitMessageThrottled(player, material, limit);
            startReminder(player, material, limit);
        }
    }

    /**
     * Removes up to {@code amount} items of {@code material} from the player's
     * inventory slots (main contents + off-hand + armor). Returns the number
     * actually removed (may be less than {@code amount} if the player doesn't
     * hold that many).
     */
    private int removeFromMainInventory(Player player, Material material, int amount) {
        int remaining = amount;
        PlayerInventory inv = player.getInventory();

        // Main contents (includes hotbar).
        ItemStack[] contents = inv.getContents();
        // Slots are emptied in array order and the loop stops once remaining reaches 0.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            remaining -= trimStack(contents, i, material, remaining);
        }
        // trimStack only edits the array, so it has to be written back.
        inv.setContents(contents);

        // Off-hand.
        if (remaining > 0) {
            ItemStack offhand = inv.getItemInOffHand();
            if (offhand.getType() == material) {
                int take = Math.min(remaining, offhand.getAmount());
                offhand.setAmount(offhand.getAmount() - take);
                // An emptied off-hand is cleared to null instead of holding a zero-amount stack.
                inv.setItemInOffHand(offhand.getAmount() <= 0 ? null : offhand);
                remaining -= take;
            }
        }

        // Armor.
        if (remaining > 0) {
            ItemStack[] armor = inv.getArmorContents();
            for (int i = 0; i < armor.length && remaining > 0; i++) {
                remaining -= trimStack(armor, i, material, remaining);
            }
            inv.setArmorContents(armor);
        }

        // Example: asked for 5 but only 3 found leaves remaining 2, so 3 is returned.
        return amount - remaining;
    }

    /** Subtract up to N items of {@code material} from the slot at {@code index}. */
    private int trimStack(ItemStack[] slots, int index, Material material, int remaining) {
        ItemStack stack = slots[index];
        if (stack == null || stack.getType() != material) {
            return 0;
        }
        // Example: stack of 10 with 4 remaining gives take 4 and leaves 6.
        int take = Math.min(remaining, stack.getAmount());
        int newAmount = stack.getAmount() - take;
        // The slot gets a trimmed copy or null; the original stack object is left as is.
        slots[index] = newAmount <= 0 ? null : trimmedCopy(stack, newAmount);
        return take;
    }

    private ItemStack trimmedCopy(ItemStack original, int newAmount) {
        ItemStack copy = original.clone();
        copy.setAmount(newAmount);
        return copy;
    }

    /** Sends the "at limit" message for the given material to a player. */
    private void sendLimitMessage(Player player, Material material, int limit) {
        player.sendMessage(ChatColor.RED + "You've reached the " + material.name()
                + " limit of " + limit + ". Additional items cannot be picked up.");
    }

    /**
     * Throttled variant - rapid-fire events for the same player+material pair
     * should not generate repeated identical messages. Only fires if at least
     * MESSAGE_COOLDOWN_MS has passed since the last send for this pair.
     */
    private void sendLimitMessageThrottled(Player player, Material material, int limit) {
        // Shares the reminder key format, so throttling is per player and material.
        String key = reminderKey(player.getUniqueId(), material);
        long now = System.currentTimeMillis();
        Long last = lastMessageTime.get(key);
        // Example: last send at 1000 ms and now 1800 ms gives a gap of 800 < 1000, so the message
        // is skipped.
        if (last != null && (now - last) < MESSAGE_COOLDOWN_MS) {
            return;
        }
        // The timestamp moves only when a message is sent, so a steady stream of events still gets
        // one message per second.
        lastMessageTime.put(key, now);
        sendLimitMessage(player, material, limit);
    }

    /**
     * Starts a repeating reminder for the given player+material if one isn't
     * already active. Stops automatically when no such item lies on the ground
     * within REMINDER_RANGE, the player drops below the cap, the rule is no
     * longer active, or the player quits.
     */
    private void startReminder(Player player, Material material, int limit) {
        String key = reminderKey(player.getUniqueId(), material);
        // One reminder per player and material; later calls never replace its limit.
        if (activeReminders.containsKey(key)) {
            return;
        }

        // First run after 20 ticks, then every 20 ticks.
        BukkitTask task = new ReminderTask(player.getUniqueId(), material, limit, key)
                .runTaskTimer(plugin, REMINDER_PERIOD_TICKS, REMINDER_PERIOD_TICKS);
        activeReminders.put(key, task);
    }

    private static String reminderKey(UUID playerId, Material material) {
        return playerId + ":" + material.name();
    }

    // =========================================================================
    // Nested reminder task
    // =========================================================================

    private class ReminderTask extends BukkitRunnable {
        private final UUID playerId;
        private final Material material;
        private final int limit;
        private final String key;

        ReminderTask(UUID playerId, Material material, int limit, String key) {
            this.playerId = playerId;
            this.material = material;
            this.limit = limit;
            this.key = key;
        }

        @Override
        public void run() {
            // getPlayer returns null once the player has gone offline.
            Player player = plugin.getServer().getPlayer(playerId);
            if (player == null || !player.isOnline()) {
                stop();
                return;
            }

            // Re-verify the rule still exists in the active session.
            SessionManager sm = plugin.getSessionManager();
            String ruleKey = ItemLimitRule.ruleKeyFor(material);
            // The rule and cap are read again each run, and the message uses this value, not the
            // limit captured at start.
            Integer currentLimit = sm.isRestricted(ruleKey)
                    ? sm.getCapLimit(sm.getActiveSessionName(), ruleKey)
                    : null;
            if (currentLimit == null) {
                // Rule is no longer in effect; drop the reminder.
                stop();
                return;
            }

            // If the player is no longer at the cap, stop reminding.
            int currentlyOwned = InventoryScanner.countTotalOwned(player, material);
            // Stops below the cap; a player at or over the cap keeps getting reminders.
            if (currentlyOwned < currentLimit) {
                stop();
                return;
            }

            // Only keep reminding if the blocked item is actually nearby on
            // the ground.
            if (!hasNearbyGroundItem(player)) {
                stop();
                return;
            }

            sendLimitMessage(player, material, currentLimit);
        }

        /**
         * Returns true if there's an Item entity within REMINDER_RANGE blocks
         * whose stack is of the target material.
         */
        private boolean hasNearbyGroundItem(Player player) {
            // The ranges are half-widths of a box, so this searches a 12 x 12 x 12 block box
            // around the player, not a sphere.
            for (Entity nearby : player.getNearbyEntities(REMINDER_RANGE, REMINDER_RANGE, REMINDER_RANGE)) {
                if (!(nearby instanceof Item item)) continue;
                if (item.getItemStack().getType() == material) {
                    return true;
                }
            }
            return false;
        }

        private void stop() {
            // Removed from the map before cancelling so a later startReminder can start a new
            // reminder for this key.
            activeReminders.remove(key);
            cancel();
        }
    }
}
