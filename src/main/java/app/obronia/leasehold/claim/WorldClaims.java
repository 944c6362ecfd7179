package app.obronia.leasehold.claim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The claims of one world, indexed by the chunks they cover.
 *
 * <p>The entire set of chunks a claim covers is written into one open-addressed probe
 * table, so a placement writes one {@code long} per chunk and builds no containers. A slot
 * holds a single {@link Claim}, or a {@link Claim}{@code []} when several claims cover the
 * same chunk.
 *
 * <p>The index is immutable once built.
 */
final class WorldClaims {

    private final long[] keys;
    private final Object[] values;          // Claim | Claim[] | null
    private final int mask;
    private final int entryCount;
    /** Centre chunk to every claim whose centre falls there. */
    private final Map<Long, List<Claim>> centres;

    private WorldClaims(long[] keys, Object[] values, int mask, int entryCount,
                        Map<Long, List<Claim>> centres) {
        this.keys = keys;
        this.values = values;
        this.mask = mask;
        this.entryCount = entryCount;
        this.centres = centres;
    }

    /**
     * Builds the index for {@code all}, with a table sized to at least twice the number of
     * chunk entries it will hold.
     */
    static WorldClaims build(Collection<Claim> all) {
        // Chunks are counted before they are written because the table is sized to what
        // will go into it.
        int entries = 0;
        for (Claim c : all) entries += ChunkSpan.countChunkKeys(c.x, c.z, c.effRadius);

        // Power of two, at least twice the entries and never below 32. For example, 10 entries
        // gives 19, then 16, then 32, and 0 entries gives 32. Keeping at least half the slots null
        // makes every probe loop end.
        int cap = Integer.highestOneBit(Math.max(16, entries * 2 - 1)) << 1;
        long[] keys = new long[cap];
        Object[] vals = new Object[cap];
        int mask = cap - 1;

        Map<Long, List<Claim>> centres = new HashMap<>();
        for (Claim c : all) {
            // Claims sharing a chunk share one slot, so occupied slots can be fewer than the entry
            // count.
            ChunkSpan.forEachChunkKey(c.x, c.z, c.effRadius, ck -> insert(keys, vals, mask, ck, c));
            centres.computeIfAbsent(ChunkKey.of(c.x, c.z), ck -> new ArrayList<>(1)).add(c);
        }
        return new WorldClaims(keys, vals, mask, entries, centres);
    }

    private static void insert(long[] keys, Object[] vals, int mask, long chunk, Claim c) {
        int at = hash(chunk) & mask;
        while (true) {
            Object v = vals[at];

            // Free slots are null: slots are never deleted from a table that is being built.
            if (v == null) {
                keys[at] = chunk;
                vals[at] = c;
                return;
            }

            // On an equal key, append instead of taking a new slot, so each chunk has exactly one
            // bucket and a lookup stops at its first key match.
            if (keys[at] == chunk) {
                if (v instanceof Claim only) {
                    vals[at] = new Claim[] {only, c};
                } else {
                    Claim[] grown = Arrays.copyOf((Claim[]) v, ((Claim[]) v).length + 1);
                    grown[grown.length - 1] = c;
                    vals[at] = grown;
                }
                return;
            }
            // Linear probing, wrapping through the mask.
            at = (at + 1) & mask;
        }
    }

    Claim find(int x, int y, int z) {
        long chunk = ChunkKey.of(x, z);
        int at = hash(chunk) & mask;
        Object v;
        while ((v = values[at]) != null) {
            if (keys[at] == chunk) {
                // An entry only means the claim reaches this chunk. contains decides for the exact
                // block, so a key match can still return null.
                return v instanceof Claim only ? (only.contains(x, y, z) ? only : null)
                                               : pick((Claim[]) v, x, y, z);
            }
            at = (at + 1) & mask;
        }
        return null;
    }

    /**
     * Of the claims in a bucket that contain the position, the one that outranks the rest,
     * or {@code null} when none contains it.
     */
    private static Claim pick(Claim[] hits, int x, int y, int z) {
        Claim best = null;
        for (Claim c : hits) {
            if (c.contains(x, y, z) && (best == null || outranks(c, best))) best = c;
        }
        return best;
    }

    // Lower priority wins, then the older claim, then the smaller id. The id rung keeps the
    // result independent of the order claims sit in a bucket.
    private static boolean outranks(Claim a, Claim b) {
        if (a.priority != b.priority) return a.priority < b.priority;
        if (a.createdAt != b.createdAt) return a.createdAt < b.createdAt;
        return a.id < b.id;
    }

    /**
     * The bucket a chunk resolves to, or {@code null} when no claim covers it, so a caller
     * that must answer for several positions in one chunk reads the table once instead of
     * once per position. The value is a {@link Claim} or a {@link Claim}{@code []} and
     * {@link #bucketHits}/{@link #bucketFind} read it.
     */
    Object bucketRaw(long chunk) {
        int at = hash(chunk) & mask;
        Object v;
        while ((v = values[at]) != null) {
            if (keys[at] == chunk) return v;
            at = (at + 1) & mask;
        }
        return null;
    }

    /**
     * Answers only whether any claim contains the position, without ranking them.
     */
    static boolean bucketHits(Object bucket, int x, int y, int z) {
        if (bucket == null) return false;
        if (bucket instanceof Claim c) return c.contains(x, y, z);
        for (Claim c : (Claim[]) bucket) if (c.contains(x, y, z)) return true;
        return false;
    }

    static Claim bucketFind(Object bucket, int x, int y, int z) {
        if (bucket == null) return null;
        return bucket instanceof Claim c ? (c.contains(x, y, z) ? c : null)
                                         : pick((Claim[]) bucket, x, y, z);
    }

    /** The claims whose centre falls in {@code chunk}, or an empty list. */
    List<Claim> centresIn(long chunk) {
        // Skips the map lookup and key boxing when no claim is indexed.
        if (centres.isEmpty()) return List.of();
        List<Claim> hit = centres.get(chunk);
        return hit == null ? List.of() : hit;
    }

    int entryCount() { return entryCount; }

    int capacity() { return keys.length; }

    // Fold both halves down and scatter. Chunk keys are regular, so an identity hash would
    // cluster them in the table.
    private static int hash(long k) {
        int h = ((int) (k ^ (k >>> 32))) * 0x9E3779B1;
        return h ^ (h >>> 15);
    }
}
