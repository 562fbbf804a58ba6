// Stand-in for the Bukkit API, not the real one: a shulker box's state, with its 27 slots.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Bukkit's ShulkerBox is an interface, but this class can be constructed directly.
 */
public class ShulkerBox implements BlockState, InventoryHolder {

    private final Inventory inventory = new Inventory(27);

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
