package me.zalvedor.antiSweats;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Enforces block-mining rules and per-player mining caps for any resource
 * registered in CappedResource, based on the rule state in effect at the
 * moment of the event.
 *
 * For a given resource:
 * - If {resource}-mining is restricted, mining is hard-blocked: block break
 *   cancelled, drops cancelled, block re-sent.
 * - Else if {resource}-mining-cap is in effect, mining up to the configured
 *   per-player cap is allowed and the count is incremented. Any further
 *   attempts at or above the cap are cancelled with a message.
 *
 * Also strips blocks of any registered resource with an active rule out of
 * explosion lists so these aren't removed by TNT, Creeper, bed explosions,
 * or similar.
 */
public class MiningListener implements Listener {

    private final AntiSweats plugin;

    public MiningListener(AntiSweats plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled=false, so the rules and messages also apply to breaks another plugin already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        CappedResource resource = CappedResource.byMaterial(block.getType());
        if (resource == null) {
            return; // Block isn't a registered resource; leave vanilla behavior intact.
        }

        Player player = event.getPlayer();
        SessionManager sm = plugin.getSessionManager();

        // Hard block takes precedence over any cap.
        if (sm.isRestricted(resource.blockRule)) {
            // The block rule is checked first, so a resource with both rules is fully blocked and
            // its cap count never moves.
            cancelMine(event, player, block, resource);
            return;
        }

        // Cap enforcement.
        if (sm.isRestricted(resource.capRule)) {
            handleCappedMine(event, player, block, resource);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Only protected blocks are taken out of the list; the explosion still destroys everything
        // else.
        event.blockList().removeIf(block -> isProtected(block.getType()));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(block -> isProtected(block.getType()));
    }

    private void cancelMine(BlockBreakEvent event, Player player, Block block, CappedResource resource) {
        event.setCancelled(true);
        // Drops and XP are cleared as well as cancelling the break.
        event.setDropItems(false);
        event.setExpToDrop(0);
        // Resends the block's real data so the client doesn't show it as broken.
        player.sendBlockChange(block.getLocation(), block.getBlockData());

        String unlockSession = plugin.getSessionManager().getUnlockSession(resource.blockRule);
        // With no unlock session known, a generic message is sent.
        if (unlockSession != null) {
            player.sendMessage(ChatColor.RED + "Mining " + resource.displayName
                    + " is not allowed until " + unlockSession + ".");
        } else {
            player.sendMessage(ChatColor.RED + "Mining " + resource.displayName
                    + " is not allowed right now.");
        }
    }

    private void handleCappedMine(BlockBreakEvent event, Player player, Block block, CappedResource resource) {
        SessionManager sm = plugin.getSessionManager();
        PlayerDataManager pd = plugin.getPlayerDataManager();

        Integer limit = sm.getCapLimit(sm.getActiveSessionName(), resource.capRule);
        // A cap rule with no configured limit lets mining go ahead without counting.
        if (limit == null) {
            return;
        }

        int currentCount = pd.getMinedCount(player.getUniqueId(), resource.capRule);
        // Example with limit 32: mines at counts 0 to 31 are allowed, and the one taking the count
        // to 32 brings the warning. From count 32 on, mining is blocked.
        if (currentCount >= limit) {
            event.setCancelled(true);
            event.setDropItems(false);
            event.setExpToDrop(0);
            player.sendBlockChange(block.getLocation(), block.getBlockData());

            String unlockSession = sm.getUnlockSession(resource.capRule);
            if (unlockSession != null) {
                player.sendMessage(ChatColor.RED + "You've reached your mining cap for "
                        + resource.displayName + " (" + limit + ") - more won't unlock until "
                        + unlockSession + ".");
            } else {
                player.sendMessage(ChatColor.RED + "You've reached your mining cap for "
                        + resource.displayName + " (" + limit + ").");
            }
            return;
        }

        // The count rises only on mines this handler lets through; blocked attempts don't add to
        // it.
        int newCount = pd.incrementMinedCount(player.getUniqueId(), resource.capRule);
        // Equals the limit on the last allowed mine; this warns before the next attempt is
        // blocked.
        if (newCount >= limit) {
            player.sendMessage(ChatColor.YELLOW + "That was your last allowed " + resource.displayName
                    + " for now (" + newCount + "/" + limit + ").");
        }
    }

    /**
     * Returns true if the given material is a registered-resource block AND
     * currently has either a hard-block or cap rule in effect (which would make
     * it explosion-protected). Non-resource blocks return false.
     */
    private boolean isProtected(Material type) {
        CappedResource resource = CappedResource.byMaterial(type);
        if (resource == null) {
            return false;
        }
        SessionManager sm = plugin.getSessionManager();
        // Either rule protects the block from explosions, even when mining is only capped.
        return sm.isRestricted(resource.blockRule) || sm.isRestricted(resource.capRule);
    }
}
