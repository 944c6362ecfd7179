package app.obronia.leasehold.claim;

import java.util.UUID;

import org.bukkit.Material;

/** One claim: the land within a radius of its anchor block on x and z, at every height. */
public final class Claim {

    public final long id;
    public final UUID owner;
    public final UUID worldUid;
    public final int x, y, z;
    public final int baseRadius;
    public int effRadius;
    public final int rentPerDay;
    public final int priority;
    public ClaimState state;
    public long suspendedAt;
    public final Material anchorMaterial;
    public final long createdAt;

    public Claim(long id, UUID owner, UUID worldUid, int x, int y, int z, int baseRadius, int effRadius,
                 int rentPerDay, int priority, ClaimState state, long suspendedAt, Material anchorMaterial,
                 long createdAt) {
        this.id = id;
        this.owner = owner;
        this.worldUid = worldUid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.baseRadius = baseRadius;
        this.effRadius = effRadius;
        this.rentPerDay = rentPerDay;
        this.priority = priority;
        this.state = state;
        this.suspendedAt = suspendedAt;
        this.anchorMaterial = anchorMaterial;
        this.createdAt = createdAt;
    }

    /** Whether the block is within {@link #effRadius} of the centre on both x and z. */
    public boolean contains(int x, int y, int z) {
        return Math.abs(x - this.x) <= effRadius && Math.abs(z - this.z) <= effRadius;
    }
}
