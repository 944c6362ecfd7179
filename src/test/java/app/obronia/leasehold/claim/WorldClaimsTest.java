/*
 * Checks how WorldClaims resolves overlapping claims, and that a lookup finds a claim across chunk
 * edges at negative coordinates while missing blocks one step outside it.
 */
package app.obronia.leasehold.claim;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorldClaimsTest {

    private static Claim claim(long id, int x, int z, int priority, long createdAt) {
        return new Claim(id, null, null, x, 64, z, 10, 10, 1, priority, ClaimState.ACTIVE, 0, null, createdAt);
    }

    @Test
    void overlapsGoByPriorityThenAgeThenIdInAnyOrder() {
        Claim winner = claim(3, 0, 0, 1, 10);
        // Claim 1 loses on priority 2, and claim 2 loses on its later creation time of 20. Claim 4
        // ties the winner on both, so the lower id, 3, wins.
        List<Claim> all = new ArrayList<>(List.of(claim(1, 0, 0, 2, 0), claim(2, 0, 0, 1, 20), claim(4, 0, 0, 1, 10), winner));
        // Rotating puts each claim first in turn, so the result cannot depend on list order.
        for (int turn = 0; turn < all.size(); turn++) {
            assertSame(winner, WorldClaims.build(all).find(1, 64, 1));
            Collections.rotate(all, 1);
        }
    }

    @Test
    void findsAcrossChunksAtNegativeCoordinatesButNotJustOutside() {
        Claim c = claim(1, -20, -20, 1, 0);
        // Centre −20 with radius 10 spans −30 to −10, which falls in chunks −2 and −1 on each
        // axis.
        WorldClaims index = WorldClaims.build(List.of(c));
        assertSame(c, index.find(-10, 0, -30));
        // Height is ignored, so y 300 still hits.
        assertSame(c, index.find(-30, 300, -10));
        // −31 and −9 are each one block past the edge.
        assertNull(index.find(-31, 0, -20));
        assertNull(index.find(-20, 0, -9));
    }
}
