package app.obronia.leasehold.rent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Priority suspension of an unpayable rent bill, descending to a floor radius.
 *
 * <p>Pure and Bukkit-free: it takes the claims, the budget, and the clock, and returns the
 * decisions, so it can be tested without a server.
 *
 * <p>The claim with the highest priority number is the first suspended.
 */
public final class UpkeepLadder {

    private UpkeepLadder() { }

    /** The minimum a ladder decision needs. */
    public record Holding(long id, int rentPerDay, int priority, boolean suspended,
                          long suspendedAt, int baseRadius, int effRadius) { }

    /** What one sweep changed, by claim id. */
    public record Verdict(Set<Long> suspend, Set<Long> restore, Map<Long, Integer> shrinkTo) {
        public boolean isEmpty() {
            return suspend.isEmpty() && restore.isEmpty() && shrinkTo.isEmpty();
        }
    }

    public static Verdict decide(List<Holding> held, int budget, long now, long graceMs, int floor) {
        Set<Long> suspend = new LinkedHashSet<>();
        Set<Long> restore = new LinkedHashSet<>();
        Map<Long, Integer> shrinkTo = new HashMap<>();
        // No claims, no decisions.
        if (held == null || held.isEmpty()) return new Verdict(suspend, restore, shrinkTo);

        // Highest priority number = lowest priority = first to be cut; on a tie, the higher id.
        List<Holding> cutFirst = new ArrayList<>(held);
        // The id rung makes the cut order independent of input order.
        cutFirst.sort(Comparator.comparingInt(Holding::priority).reversed()
                .thenComparing(Comparator.comparingLong(Holding::id).reversed()));

        int due = 0;
        // Negative rents count as zero, so they cannot make room in the bill.
        for (Holding h : held) due += Math.max(0, h.rentPerDay());

        // What survives: start with everything and cut from the bottom until the bill fits the
        // budget.
        Set<Long> paid = new LinkedHashSet<>();
        for (Holding h : held) paid.add(h.id());

        // For example, rents 5, 3 and 4 at priorities 1, 2 and 3 with a budget of 6 give a bill of
        // 12. Cutting priority 3 leaves 8 and cutting priority 2 leaves 5, so only priority 1 is
        // paid.
        for (Holding h : cutFirst) {
            if (due <= budget) break;
            paid.remove(h.id());
            due -= Math.max(0, h.rentPerDay());
        }
        // One claim is always left standing: the one that would be cut last.
        if (paid.isEmpty()) paid.add(cutFirst.get(cutFirst.size() - 1).id());

        for (Holding h : held) {
            if (paid.contains(h.id())) {
                // Paid for, but suspended or standing smaller than it should be: restore it.
                if (h.suspended() || h.effRadius() != h.baseRadius()) restore.add(h.id());
                continue;
            }
            if (!h.suspended()) {
                // Unpaid and still active: suspend it.
                suspend.add(h.id());
                continue;
            }
            // Suspended past the grace window and still unpaid: shrink it to the floor,
            // never below a radius of one, and not again once it is there.
            if (now - h.suspendedAt() >= graceMs && h.effRadius() > Math.max(1, floor)) {
                shrinkTo.put(h.id(), Math.max(1, floor));
            }
        }
        return new Verdict(suspend, restore, shrinkTo);
    }
}
