// Stand-in for the Minecraft server's world, not the real one: the entities that stand in it.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Entity> entities = new ArrayList<>();
    private final PrintStream out;

    /** A world that prints each item dropped into it to out. */
    public World(PrintStream out) {
        this.out = out;
    }

    /** Puts an item entity holding the stack at the location. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item entity = new Item(location, item);
        entities.add(entity);
        out.printf("Dropped %d %s at %.0f %.0f %.0f%n", item.getAmount(), item.getType(),
                location.getX(), location.getY(), location.getZ());
        return entity;
    }

    /** The live list of the entities in this world. */
    public List<Entity> getEntities() {
        return entities;
    }
}
