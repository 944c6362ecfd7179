package app.obronia.leasehold.claim;

/** The key of a 16x16 chunk: chunk x in the high 32 bits, chunk z in the low 32. */
final class ChunkKey {

    private ChunkKey() { }

    /** The key of the chunk holding the block; the shifts floor, so block -1 is in chunk -1. */
    static long of(int blockX, int blockZ) {
        return ((long) (blockX >> 4) << 32) | ((blockZ >> 4) & 0xFFFFFFFFL);
    }
}
