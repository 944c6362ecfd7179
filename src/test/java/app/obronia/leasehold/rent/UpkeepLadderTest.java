/*
 * Checks UpkeepLadder.decide: the order it suspends holdings in, that it keeps one holding active,
 * and when and how far suspended holdings shrink.
 */
package app.obronia.leasehold.rent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.obronia.leasehold.rent.UpkeepLadder.Holding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UpkeepLadderTest {

    private static Holding holding(long id, int priority, boolean suspended, int effRadius) {
        // Every holding has rent 5 and base radius 16, and was suspended at time 0.
        return new Holding(id, 5, priority, suspended, 0, 16, effRadius);
    }

    @Test
    void cutsTheHighestPriorityNumberThenTheHigherIdWhateverTheOrderAndLeavesOne() {
        List<Holding> held = new ArrayList<>(List.of(holding(1, 2, false, 16), holding(2, 2, false, 16), holding(3, 1, false, 16)));
        // Rent of 15 exceeds 10. The priority-2 holdings go first, and between ids 1 and 2 the
        // higher id goes, leaving 10 that fits.
        assertEquals(Set.of(2L), UpkeepLadder.decide(held, 10, 0, 0, 4).suspend());
        Collections.reverse(held);
        assertEquals(Set.of(2L), UpkeepLadder.decide(held, 10, 0, 0, 4).suspend());
        // At balance 0, both priority-2 holdings are suspended but id 3 is kept, because the last
        // holding always stays active.
        assertEquals(Set.of(1L, 2L), UpkeepLadder.decide(held, 0, 0, 0, 4).suspend());
    }

    @Test
    void shrinksOnceGraceHasPassedNeverBelowOneAndNotAgainAtTheFloor() {
        List<Holding> held = List.of(holding(1, 2, true, 16), holding(2, 3, true, 4), holding(3, 1, false, 16),
                holding(4, 4, true, 1));
        // At 99 the grace of 100 has not passed, so nothing shrinks.
        assertEquals(Map.of(), UpkeepLadder.decide(held, 5, 99, 100, 4).shrinkTo());
        // Only holding 1 shrinks, to the floor of 4. Holding 2 is already at 4, holding 4 is below
        // the floor, and holding 3 is active.
        assertEquals(Map.of(1L, 4), UpkeepLadder.decide(held, 5, 100, 100, 4).shrinkTo());
        // A floor of 0 still stops at radius 1, so holdings 1 and 2 go to 1 and holding 4, already
        // at 1, is left out.
        assertEquals(Map.of(1L, 1, 2L, 1), UpkeepLadder.decide(held, 5, 100, 100, 0).shrinkTo());
    }
}
