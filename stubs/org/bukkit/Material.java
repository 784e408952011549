// Stand-in for the Paper server API: the few block and item types the plug-in meets.
package org.bukkit;

public enum Material {
    AIR(false),
    STONE(true),
    BARRIER(true),
    LIGHT_GRAY_STAINED_GLASS_PANE(true),
    RED_BED(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
