// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final Entity whoClicked;
    private final ItemStack currentItem;
    private final ItemStack cursor;

    public InventoryClickEvent(Entity whoClicked, ItemStack currentItem, ItemStack cursor) {
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
        this.cursor = cursor;
    }

    /**
     * Typed as Entity here; Bukkit returns a HumanEntity.
     */
    public Entity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ItemStack getCursor() {
        return cursor;
    }
}
