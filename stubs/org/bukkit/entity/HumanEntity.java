// Stand-in for the Paper server API: the type that menus and their events name.
package org.bukkit.entity;

public abstract class HumanEntity {
}
