package me.zalvedor.antiSweats;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Utility for counting how many of a given material a player currently
 * possesses, including:
 * - The main inventory, off-hand, and armor contents
 * - Items stored inside bundles
 * - Items stored inside any container-style item that has ItemMeta implementing
 *   BlockStateMeta with a InventoryHolder block state (shulker boxes, chests,
 *   barrels, dispensers / droppers, hoppers, brewing stands, furnaces, etc.)
 *
 * Used by ItemLimitListener to decide whether a picked-up ItemStack should
 * be allowed in full or trimmed to fit a session's item-limit cap.
 */
public final class InventoryScanner {

    /**
     * Only static methods are exposed, so the private constructor blocks instances.
     */
    private InventoryScanner() {
        // Static utility class; not instantiable
    }

    /**
     * Sums the total of the given material across the player's main inventory,
     * off-hand, armor slots, any bundles they hold, and any inventory-bearing
     * container items they hold (shulker boxes, chests, barrels, etc.).
     */
    public static int countTotalOwned(Player player, Material material) {
        int total = 0;
        PlayerInventory inv = player.getInventory();

        // Storage contents only; off-hand and armor are counted separately below.
        for (ItemStack stack : inv.getStorageContents()) {
            // Empty slots come back as null or AIR, and countInStack counts them as 0, so the
            // arrays need no filtering here.
            total += countInStack(stack, material);
        }
        // Off-hand and armor are read separately because getStorageContents leaves them out, so
        // each slot is counted exactly once.
        total += countInStack(inv.getItemInOffHand(), material);
        for (ItemStack armor : inv.getArmorContents()) {
            total += countInStack(armor, material);
        }

        return total;
    }

    /** Counts {@code material} in a single ItemStack, recursing into containers. */
    private static int countInStack(ItemStack stack, Material material) {
        // An empty or absent stack holds nothing, itself or inside it.
        if (stack == null || stack.getType() == Material.AIR) {
            return 0;
        }

        int count = 0;
        if (stack.getType() == material) {
            count += stack.getAmount();
        }
        // Both checks apply, so a matching stack that is also a container counts its own amount
        // plus whatever it holds.
        count += countInsideContainer(stack, material);
        return count;
    }

    /**
     * Returns the number of {@code material} items stored inside a container
     * item (bundle, shulker box, chest, barrel, dispenser/dropper, hopper,
     * furnace, brewing stand, etc.). Returns 0 if the item isn't a container
     * supported by this method.
     */
    private static int countInsideContainer(ItemStack stack, Material material) {
        // An item with no meta can hold neither bundle items nor a block state.
        if (!stack.hasItemMeta()) {
            return 0;
        }

        ItemMeta meta = stack.getItemMeta();
        int count = 0;

        // Bundles. Items inside bundles live in BundleMeta.getItems().
        if (meta instanceof BundleMeta bundleMeta) {
            for (ItemStack inner : bundleMeta.getItems()) {
                // This recurses, so items nested inside bundles or containers are counted at any
                // depth.
                count += countInStack(inner, material);
            }
        }

        // Any container block state baked into the item (shulker boxes, chests,
        // barrels, dispensers/droppers, hoppers, brewing stands, furnaces, etc.).
        if (meta instanceof BlockStateMeta blockStateMeta && blockStateMeta.hasBlockState()) {
            // A block state with no inventory adds nothing.
            if (blockStateMeta.getBlockState() instanceof InventoryHolder holder) {
                for (ItemStack inner : holder.getInventory().getContents()) {
                    count += countInStack(inner, material);
                }
            }
        }

        return count;
    }
}
