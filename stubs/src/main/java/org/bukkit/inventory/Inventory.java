// Stand-in for the Bukkit API, not the real one: a row of slots, null where empty.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private final ItemStack[] contents;

    public Inventory(int size) {
        contents = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        System.arraycopy(items, 0, contents, 0, contents.length);
    }

    /**
     * Adds the stacks, filling like stacks first and then empty slots.
     * Returns what did not fit, by the index of the stack it came from.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> notFitted = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (items[i].isSimilar(contents[slot])) {
                    int moved = Math.min(left, ItemStack.MAX_STACK_SIZE - contents[slot].getAmount());
                    contents[slot].setAmount(contents[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] == null) {
                    contents[slot] = items[i].clone();
                    contents[slot].setAmount(Math.min(left, ItemStack.MAX_STACK_SIZE));
                    left -= contents[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                notFitted.put(i, rest);
            }
        }
        return notFitted;
    }
}
