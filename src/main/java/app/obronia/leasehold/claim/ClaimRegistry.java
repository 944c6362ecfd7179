/*
 * Holds every claim by id, beside an index per world derived from those claims. Add, remove and
 * sweep each change the claims first and then rebuild that whole index, so lookups see the change
 * at once. A world with no claims falls back to one shared empty index. The sweep groups claims by
 * owner and lets UpkeepLadder decide what to suspend, restore or shrink. It applies that verdict
 * to the claim objects in place and then debits the owner.
 */
package app.obronia.leasehold.claim;

import app.obronia.leasehold.rent.RentLedger;
import app.obronia.leasehold.rent.UpkeepLadder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.block.Block;

/** Every claim and the next id, with one {@link WorldClaims} per world, rebuilt on each change. */
public final class ClaimRegistry {

    /**
     * Shared empty index for worlds with no claims, so lookups never deal with a missing entry.
     */
    private static final WorldClaims NONE = WorldClaims.build(List.of());

    /**
     * A TreeMap keeps ids ascending, so claims() and each owner's group in the sweep come out in
     * id order.
     */
    private final Map<Long, Claim> claims = new TreeMap<>();
    private Map<UUID, WorldClaims> worlds;
    private long nextId;

    public ClaimRegistry(ClaimStore.Loaded loaded) {
        loaded.claims().forEach(c -> claims.put(c.id, c));
        nextId = loaded.nextId();
        // The index map stays null until this first rebuild.
        reindex();
    }

    public List<Claim> claims() { return new ArrayList<>(claims.values()); }

    public long nextId() { return nextId; }

    /**
     * Returns the current id and then increments it; removing a claim never lowers the counter, so
     * ids are not reused.
     */
    public long takeId() { return nextId++; }

    public void add(Claim claim) {
        claims.put(claim.id, claim);
        reindex();
    }

    public void remove(Claim claim) {
        claims.remove(claim.id);
        reindex();
    }

    /**
     * Counts the owner's claims in every world, suspended ones included.
     */
    public long countOf(UUID owner) {
        return claims.values().stream().filter(c -> c.owner.equals(owner)).count();
    }

    /** The claim that governs the block, or {@code null}. */
    public Claim governing(UUID world, int x, int y, int z) {
        return index(world).find(x, y, z);
    }

    /** The claim whose anchor is the block, or {@code null}. */
    public Claim anchoredAt(UUID world, int x, int y, int z) {
        // Only the claims the index lists for the block's chunk are compared, and all three
        // coordinates must match the anchor.
        for (Claim c : index(world).centresIn(ChunkKey.of(x, z))) if (c.x == x && c.y == y && c.z == z) return c;
        return null;
    }

    /** Takes every block inside a claim out of {@code blocks}, reading each chunk's bucket once. */
    public void spare(UUID world, List<Block> blocks) {
        WorldClaims index = index(world);
        // Uses containsKey rather than a null check, so a chunk whose bucket is null is still
        // looked up only once.
        Map<Long, Object> buckets = new HashMap<>();
        blocks.removeIf(b -> {
            long chunk = ChunkKey.of(b.getX(), b.getZ());
            if (!buckets.containsKey(chunk)) buckets.put(chunk, index.bucketRaw(chunk));
            // removeIf drops the block when it falls inside a claim, so that block stays out of
            // the list the explosion uses.
            return WorldClaims.bucketHits(buckets.get(chunk), b.getX(), b.getY(), b.getZ());
        });
    }

    /** One upkeep sweep: each owner's claims go up the ladder, and the owner pays for what stays active. */
    public void sweep(RentLedger ledger, long now, long graceMs, int floor) {
        // Each owner is settled separately, against that owner's own balance.
        claims.values().stream().collect(Collectors.groupingBy(c -> c.owner)).forEach((owner, held) -> {
            List<UpkeepLadder.Holding> holdings = held.stream().map(c -> new UpkeepLadder.Holding(c.id,
                    c.rentPerDay, c.priority, c.state == ClaimState.SUSPENDED, c.suspendedAt, c.baseRadius,
                    c.effRadius)).toList();
            // The ladder sees the balance from before this sweep's debit.
            apply(UpkeepLadder.decide(holdings, ledger.balanceOf(owner), now, graceMs, floor), now);
            // Charges only the claims left active after the verdict. For example, with a balance
            // of 6 and rents 5, 3 and 4 at priorities 1, 2 and 3, claims 2 and 3 are suspended and
            // 6 − 5 leaves 1.
            ledger.debit(owner, held.stream().filter(c -> c.state == ClaimState.ACTIVE).mapToInt(c -> c.rentPerDay).sum());
        });
        // One rebuild after all owners, because states and radii may have changed.
        reindex();
    }

    private void apply(UpkeepLadder.Verdict verdict, long now) {
        for (long id : verdict.suspend()) {
            Claim c = claims.get(id);
            c.state = ClaimState.SUSPENDED;
            // The stamp is the start of the grace period the ladder later measures.
            c.suspendedAt = now;
        }
        for (long id : verdict.restore()) {
            Claim c = claims.get(id);
            c.state = ClaimState.ACTIVE;
            // 0 is the same value a new active claim is built with.
            c.suspendedAt = 0;
            // Restoring undoes any shrinking, going back to the base radius.
            c.effRadius = c.baseRadius;
        }
        // Shrinks are applied last, after suspends and restores.
        verdict.shrinkTo().forEach((id, radius) -> claims.get(id).effRadius = radius);
    }

    private WorldClaims index(UUID world) {
        return worlds.getOrDefault(world, NONE);
    }

    private void reindex() {
        worlds = claims.values().stream().collect(Collectors.groupingBy(c -> c.worldUid,
                Collectors.collectingAndThen(Collectors.toList(), WorldClaims::build)));
    }
}
