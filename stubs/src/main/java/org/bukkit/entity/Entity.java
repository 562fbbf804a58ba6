// Stand-in for the Bukkit API, not the real one: something standing at a location in the world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Moves this entity to the location. */
    public void teleport(Location location) {
        this.location = location;
    }

    /** Takes this entity out of its world. */
    public void remove() {
        getWorld().getEntities().remove(this);
    }

    /** The other entities of this world within a box of the given half sizes around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.getLocation();
            if (other != this
                    && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }
}
