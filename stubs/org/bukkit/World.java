// Stand-in for the Paper server API: a flat world, stone below GROUND and air from it up, but for
// the blocks set in it.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Bed;

public class World {
    private static final int GROUND = 64;

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(List.of(x, y, z));
        return data != null ? data : new BlockData(y < GROUND ? Material.STONE : Material.AIR);
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(List.of(x, y, z), data);
    }

    /** Places a red bed as a player would: the foot at x y z, the head one block towards facing. */
    public void placeBed(int x, int y, int z, BlockFace facing) {
        setBlockData(x, y, z, new Bed(Material.RED_BED, Bed.Part.FOOT, facing));
        setBlockData(x + facing.getModX(), y, z + facing.getModZ(), new Bed(Material.RED_BED, Bed.Part.HEAD, facing));
    }
}
