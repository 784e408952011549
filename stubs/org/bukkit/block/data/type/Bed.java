// Stand-in for the Paper server API: one half of a bed; facing points from the foot to the head.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Bed extends BlockData {
    public enum Part {
        HEAD,
        FOOT
    }

    private final Part part;
    private final BlockFace facing;

    public Bed(Material material, Part part, BlockFace facing) {
        super(material);
        this.part = part;
        this.facing = facing;
    }

    public Part getPart() {
        return part;
    }

    public BlockFace getFacing() {
        return facing;
    }
}
