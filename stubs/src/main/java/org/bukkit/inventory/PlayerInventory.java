// Stand-in for the Bukkit API, not the real one: 36 storage slots, 4 armor slots and an off-hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public PlayerInventory() {
        super(36);
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    /**
     * No length check here; Bukkit rejects over four.
     */
    public void setArmorContents(ItemStack[] items) {
        armor = items.clone();
    }

    /** The off-hand stack, or an empty AIR stack. */
    public ItemStack getItemInOffHand() {
        return offHand != null ? offHand : new ItemStack(Material.AIR, 0);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
