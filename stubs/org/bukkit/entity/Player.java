// Stand-in for the Paper server API: an online player. The methods below the first group are the
// server's part: what the player does, turned into the events a server fires.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends HumanEntity {
    private final UUID uniqueId;
    private final List<Component> messages = new ArrayList<>();
    private boolean sneaking;
    private boolean online = true;
    private final InventoryView ownInventory = new InventoryView(this, new Inventory(null, 5, Component.empty()));
    private InventoryView openInventory;
    private Location location;

    public Player(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isOnline() {
        return online;
    }

    public Location getLocation() {
        return location;
    }

    public List<Component> getMessages() {
        return messages;
    }

    /** With no menu open, this is the player's own inventory, as on a server. */
    public InventoryView getOpenInventory() {
        return openInventory != null ? openInventory : ownInventory;
    }

    public void sendMessage(Component message) {
        messages.add(message);
    }

    /** As a server does, an open menu is closed, with its close event, before the new one opens. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openInventory = new InventoryView(this, inventory);
        return openInventory;
    }

    public void closeInventory() {
        InventoryView view = openInventory;
        if (view != null) {
            openInventory = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public PlayerInteractEvent interact(Action action, EquipmentSlot hand, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, block, hand);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** A click on raw slot N of the open menu; slots from the menu's size on are the player's own. */
    public InventoryClickEvent clickSlot(int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(openInventory, rawSlot);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    public void die() {
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
    }

    public void respawn() {
        Bukkit.getPluginManager().callEvent(new PlayerRespawnEvent(this));
    }

    /** As a server does on a disconnect: the open menu is closed before the quit event. */
    public void quit() {
        closeInventory();
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(this));
        online = false;
    }
}
