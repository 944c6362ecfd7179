/*
 * Drives the whole plug-in through the Server class's typed commands. Each run starts a new server
 * on the same temporary folder, so every run is a restart that loads claims.yml at enable and
 * saves it at disable. Assertions read the saved file back through ClaimStore rather than asking
 * the running plug-in. The shared ledger is refilled by each load.
 */
package app.obronia.leasehold;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.obronia.leasehold.claim.Claim;
import app.obronia.leasehold.claim.ClaimState;
import app.obronia.leasehold.claim.ClaimStore;
import app.obronia.leasehold.rent.RentLedger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs, typed into the stand-in server. */
class LeaseholdPluginTest {

    /**
     * Matches the UUID Server gives a player named ann, since both hash the bare name's bytes.
     */
    private static final UUID ANN = UUID.nameUUIDFromBytes("ann".getBytes());
    @TempDir
    File dir;
    private final RentLedger ledger = new RentLedger();

    private List<String> run(String... lines) throws Exception {
        Server server = new Server(dir);
        // Replies are kept in command order, so index i of the result answers the i-th line.
        List<String> printed = Stream.of(lines).map(server::command).toList();
        server.stop();
        return printed;
    }

    private ClaimStore store() {
        return new ClaimStore(new File(dir, "plugins/Leasehold/claims.yml"), Logger.getGlobal());
    }

    @Test
    void movingPlayersEarnRentThatOutlivesARestart() throws Exception {
        // Only ann ever moves, and the test expects her to earn 2 while bob gets no balance entry
        // at all.
        run("join ann", "join bob", "move ann 1 64 0", "tick 1200", "move ann 2 64 0", "tick 1200", "tick 1200");
        // An empty run is one more restart, so the balances must survive both a load and a save.
        run();
        store().load(ledger);
        assertEquals(Map.of(ANN, 2), ledger.balances());
        assertEquals(2, ledger.lifetimeOf(ANN));
    }

    @Test
    void upkeepSuspendsFromTheBottomThenShrinksThenRestores() throws Exception {
        new File(dir, "plugins/Leasehold").mkdirs();
        // Written before the first server starts, it sets upkeep to 1200 ticks, so each tick 1200
        // in assertSweep runs exactly one sweep.
        Files.writeString(dir.toPath().resolve("plugins/Leasehold/config.yml"), "upkeep-interval-minutes: 1\nfloor-radius: 4\n");
        ledger.set(ANN, 6, 0);
        // The three claims have rents 5, 3 and 4 at priorities 1, 2 and 3, with next id 4.
        store().save(List.of(claim(1, 5, 1), claim(2, 3, 2), claim(3, 4, 3)), 4, ledger);
        // The total of 12 exceeds 6. Dropping priority 3 leaves 8, still too much, and dropping
        // priority 2 leaves 5, so claim 1 alone pays and 6 − 5 = 1.
        assertSweep(1, "ACTIVE 16, SUSPENDED 16, SUSPENDED 16");
        // Balance 1 cannot cover 5, but the last claim stays active and the debit stops at 0; the
        // two suspended claims now shrink to the floor of 4.
        assertSweep(0, "ACTIVE 16, SUSPENDED 4, SUSPENDED 4");
        List<Claim> claims = store().load(ledger).claims();
        ledger.set(ANN, 50, 0);
        store().save(claims, 4, ledger);
        // With 50, all 12 of rent fits, so every claim is restored to radius 16 and 50 − 12 = 38.
        assertSweep(38, "ACTIVE 16, ACTIVE 16, ACTIVE 16");
    }

    private void assertSweep(int balance, String claims) throws Exception {
        run("tick 1200");
        List<Claim> saved = store().load(ledger).claims();
        assertEquals(claims, saved.stream().map(c -> c.state + " " + c.effRadius).collect(Collectors.joining(", ")));
        assertEquals(balance, ledger.balanceOf(ANN));
    }

    private static Claim claim(int id, int rent, int priority) {
        // Anchors 100 blocks apart on x with radius 16, so the claims never overlap.
        return new Claim(id, ANN, UUID.nameUUIDFromBytes("world".getBytes()), id * 100, 64, 0, 16, 16, rent, priority, ClaimState.ACTIVE, 0,
                Material.LODESTONE, 0);
    }

    @Test
    void anAnchorClaimsLandUntilItsOwnerBreaksIt() throws Exception {
        // The STONE placement is not the anchor, so only two claims are made.
        run("join ann", "place ann 0 64 0 LODESTONE", "place ann 30 64 0 LODESTONE", "place ann 60 64 0 STONE");
        assertEquals(2, store().load(ledger).claims().size());
        // ann must join again because this run is a new server.
        run("join ann", "break ann 0 64 0");
        ClaimStore.Loaded loaded = store().load(ledger);
        Claim left = loaded.claims().get(0);
        // Claim 2 at x 30 survives with its priority 2, and the next id stays 3 after claim 1 is
        // removed.
        assertEquals(List.of(1, 2L, 30, 2, 3L), List.of(loaded.claims().size(), left.id, left.x, left.priority, loaded.nextId()));
    }

    @Test
    void onlyTheGoverningClaimsOwnerBuildsThere() throws Exception {
        List<String> printed = run("join ann", "join bob", "place ann 0 64 0 LODESTONE", "place ann 60 64 0 LODESTONE",
                "place bob 90 64 0 LODESTONE", "break bob 5 64 5", "place bob 40 64 40 STONE", "break ann 5 64 5",
                "break ann 75 64 0", "break bob 75 64 0");
        // Replies 5 to 9: bob is blocked in ann's claim; his stone at 40, 40 goes through; ann may
        // break in her own claim. At 75 the claims at 60 and 90 overlap, and bob's priority-1
        // claim governs over ann's priority-2 one, so ann is blocked and bob is not.
        assertEquals(List.of("cancelled", "placed", "broken", "cancelled", "broken"), printed.subList(5, 10));
    }

    @Test
    void anExplosionSparesTheClaimedBlocks() throws Exception {
        // The radius-3 cube holds 7³ = 343 blocks. The 4 × 49 blocks at x 13 to 16 lie in the
        // claim and are spared, leaving the 147 at x 17 to 19.
        assertEquals("the explosion destroys 147 blocks",
                run("join ann", "place ann 0 64 0 LODESTONE", "explode 16 64 0 3").get(2));
    }
}
