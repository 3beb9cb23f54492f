// Stand-in for Minecraft's TrackedWaypoint.
package net.minecraft.world.waypoints;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;

public class TrackedWaypoint {
    private final Either<UUID, String> id;
    /**
     * Always a fresh icon with no colour, whereas Minecraft's TrackedWaypoint receives its icon
     * through the constructor.
     */
    private final Icon icon = new Icon();

    public TrackedWaypoint(Either<UUID, String> id) { this.id = id; }
    public Either<UUID, String> id() { return id; }
    public Icon icon() { return icon; }

    public static final class Icon {
        public Optional<Integer> color = Optional.empty();
    }

    public static final class Vec3iWaypoint extends TrackedWaypoint {
        private final Vec3i vector;

        public Vec3iWaypoint(Either<UUID, String> id, Vec3i vector) {
            super(id);
            this.vector = vector;
        }
    }

    public static final class ChunkWaypoint extends TrackedWaypoint {
        private final ChunkPos chunkPos;

        public ChunkWaypoint(Either<UUID, String> id, ChunkPos chunkPos) {
            super(id);
            this.chunkPos = chunkPos;
        }
    }

    public static final class AzimuthWaypoint extends TrackedWaypoint {
        private final float angle;

        public AzimuthWaypoint(Either<UUID, String> id, float angle) {
            super(id);
            this.angle = angle;
        }
    }
}
