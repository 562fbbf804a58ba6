// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only the dragger and old cursor, unlike Bukkit's event, which also gives the new items and
 * slots.
 */
public class InventoryDragEvent extends Event {

    private final Entity whoClicked;
    private final ItemStack oldCursor;

    public InventoryDragEvent(Entity whoClicked, ItemStack oldCursor) {
        this.whoClicked = whoClicked;
        this.oldCursor = oldCursor;
    }

    public Entity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }
}
