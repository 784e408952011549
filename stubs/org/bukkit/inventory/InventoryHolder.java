// Stand-in for the Paper server API: what owns a menu.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
