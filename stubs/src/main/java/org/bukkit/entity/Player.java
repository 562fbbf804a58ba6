// Stand-in for the Bukkit API, not the real one: a player of the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();

    /** A player who joins at the location; what they are told is printed to out. */
    public Player(String name, UUID uniqueId, Location location, PrintStream out) {
        super(location);
        this.name = name;
        this.uniqueId = uniqueId;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** True while the player stands in the world. */
    public boolean isOnline() {
        return getWorld().getEntities().contains(this);
    }

    /** Prints the message as "[Name] text", without colour codes. */
    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** The stand-in has no client to resend a block to: this does nothing. */
    public void sendBlockChange(Location location, BlockData data) {
    }
}
