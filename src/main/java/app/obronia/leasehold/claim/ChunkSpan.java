package app.obronia.leasehold.claim;

import java.util.function.LongConsumer;

/** The chunks touched by the square within {@code r} blocks of a centre. */
final class ChunkSpan {

    private ChunkSpan() { }

    static int countChunkKeys(int x, int z, int r) {
        return (((x + r) >> 4) - ((x - r) >> 4) + 1) * (((z + r) >> 4) - ((z - r) >> 4) + 1);
    }

    static void forEachChunkKey(int x, int z, int r, LongConsumer action) {
        for (int cx = (x - r) >> 4; cx <= (x + r) >> 4; cx++) {
            for (int cz = (z - r) >> 4; cz <= (z + r) >> 4; cz++) action.accept(ChunkKey.of(cx << 4, cz << 4));
        }
    }
}
