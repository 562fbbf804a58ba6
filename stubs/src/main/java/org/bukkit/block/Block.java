// Stand-in for the Bukkit API, not the real one: a block of the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Block {

    private Material type;
    private final Location location;

    public Block(Material type, Location location) {
        this.type = type;
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public BlockData getBlockData() {
        return new BlockData();
    }
}
