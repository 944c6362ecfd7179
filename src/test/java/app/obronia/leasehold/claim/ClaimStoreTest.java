/*
 * Checks that ClaimStore reports bad data and failed writes to its logger instead of throwing. The
 * logger records every message into a list so the tests can read back its level and text.
 */
package app.obronia.leasehold.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.obronia.leasehold.rent.RentLedger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimStoreTest {

    @TempDir
    File dir;
    private final List<LogRecord> logged = new ArrayList<>();
    /**
     * Overriding log(LogRecord) catches every level, since the convenience methods all end up
     * there.
     */
    private final Logger log = new Logger("test", null) {
        @Override
        public void log(LogRecord r) { logged.add(r); }
    };

    @Test
    void aBadClaimIsNamedAndSkippedAndAnUnknownAnchorLoadsAsLodestone() throws IOException {
        File file = new File(dir, "claims.yml");
        // %1$s puts one random UUID into each world and owner slot. Claim 1's owner is not a UUID,
        // and claim 2 names an unknown anchor.
        Files.writeString(file.toPath(), """
                claims:
                  1: {owner: nobody, world: %1$s}
                  2: {owner: %1$s, world: %1$s, anchor: NO_SUCH_BLOCK}
                """.formatted(UUID.randomUUID()));
        List<Claim> claims = new ClaimStore(file, log).load(new RentLedger()).claims();
        // Only claim 2 loads, and its unknown anchor falls back to LODESTONE.
        assertEquals(List.of(2L, Material.LODESTONE), List.of(claims.get(0).id, claims.get(0).anchorMaterial));
        assertEquals(1, claims.size());
        assertEquals(Level.WARNING, logged.get(0).getLevel());
        // The warning must name the skipped claim; the trailing space keeps an id such as 10 from
        // matching.
        assertTrue(logged.get(0).getMessage().contains("claim 1 "));
    }

    @Test
    void aFailedSaveIsLoggedAtSevere() throws IOException {
        File notADirectory = new File(dir, "file");
        Files.writeString(notADirectory.toPath(), "");
        // The parent path is a plain file, so writing claims.yml under it must fail. Reaching the
        // assertion shows save logged the failure rather than threw.
        new ClaimStore(new File(notADirectory, "claims.yml"), log).save(List.of(), 1, new RentLedger());
        assertEquals(Level.SEVERE, logged.get(0).getLevel());
    }
}
