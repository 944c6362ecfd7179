/*
 * Reads and writes the claim list and rent balances as one YAML document. load rebuilds each claim
 * from the "claims" section, which is keyed by numeric id, fills the ledger it is given from the
 * "rent" section, and returns the claims with the saved id counter. save writes the same keys
 * again from an empty document. The field names in save must match the ones load reads, so
 * renaming a key in one method needs the same change in the other.
 */
package app.obronia.leasehold.claim;

import app.obronia.leasehold.rent.RentLedger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persistence for the claim registry and the rent ledger, in one YAML file.
 *
 * <p>A save writes the whole thing and logs at SEVERE if it could not. A load skips and
 * names any claim it cannot read, rather than discarding the file.
 */
public final class ClaimStore {

    /** The store's outputs: every saved claim, and the id counter to continue from. */
    public record Loaded(List<Claim> claims, long nextId) {}

    private final File file;
    private final Logger log;

    public ClaimStore(File file, Logger log) {
        this.file = file;
        this.log = log;
    }

    /** Reads claims and rent balances, or an empty result if nothing has been saved yet. */
    public Loaded load(RentLedger ledger) {
        List<Claim> claims = new ArrayList<>();
        long nextId = 1;
        // With no file yet, the result is an empty list with ids counting from 1, and the ledger
        // is left as it was.
        if (!file.exists()) return new Loaded(claims, nextId);
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // A file without next-id also resumes at 1.
        nextId = cfg.getLong("next-id", 1);

        ConfigurationSection cs = cfg.getConfigurationSection("claims");
        if (cs != null) {
            // Each key is a claim id, and Long.parseLong throws on a non-numeric key, which the
            // catch below turns into a skipped entry.
            for (String key : cs.getKeys(false)) {
                ConfigurationSection s = cs.getConfigurationSection(key);
                if (s == null) continue;
                try {
                    // matchMaterial gives null for an unknown name, so a bad anchor falls back to
                    // LODESTONE instead of failing the claim.
                    Material anchor = Material.matchMaterial(s.getString("anchor", Material.LODESTONE.name()));
                    // A missing owner or world, or an unknown state name, throws here and skips
                    // only this claim. Missing numeric fields read as 0.
                    Claim claim = new Claim(
                            Long.parseLong(key),
                            UUID.fromString(s.getString("owner")),
                            UUID.fromString(s.getString("world")),
                            s.getInt("x"), s.getInt("y"), s.getInt("z"),
                            s.getInt("base-radius"), s.getInt("eff-radius"),
                            s.getInt("rent"), s.getInt("priority"),
                            ClaimState.valueOf(s.getString("state", "ACTIVE")),
                            s.getLong("suspended-at"),
                            anchor == null ? Material.LODESTONE : anchor,
                            s.getLong("created-at"));
                    claims.add(claim);
                } catch (Exception e) {
                    // Name the bad entry and keep loading the rest.
                    log.warning("leasehold: claim " + key + " could not be read (" + e
                            + ") and was skipped. The others loaded normally.");
                }
            }
        }

        ConfigurationSection rs = cfg.getConfigurationSection("rent");
        if (rs != null) {
            for (String key : rs.getKeys(false)) {
                try {
                    // A key that is not a UUID is dropped without a log line. A missing balance or
                    // lifetime reads as 0, and set clamps negatives to 0.
                    ledger.set(UUID.fromString(key), rs.getInt(key + ".balance"), rs.getInt(key + ".lifetime"));
                } catch (Exception ignored) { }
            }
        }
        return new Loaded(claims, nextId);
    }

    public void save(List<Claim> claims, long nextId, RentLedger ledger) {
        // Building from an empty configuration means claims not in the list disappear from the
        // file on this save.
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("next-id", nextId);
        for (Claim c : claims) {
            String p = "claims." + c.id + ".";
            cfg.set(p + "owner", c.owner.toString());
            cfg.set(p + "world", c.worldUid.toString());
            cfg.set(p + "x", c.x);
            cfg.set(p + "y", c.y);
            cfg.set(p + "z", c.z);
            cfg.set(p + "base-radius", c.baseRadius);
            cfg.set(p + "eff-radius", c.effRadius);
            cfg.set(p + "rent", c.rentPerDay);
            cfg.set(p + "priority", c.priority);
            cfg.set(p + "state", c.state.name());
            cfg.set(p + "suspended-at", c.suspendedAt);
            cfg.set(p + "anchor", c.anchorMaterial.name());
            cfg.set(p + "created-at", c.createdAt);
        }
        // Only players with a balance entry are written, and each one's lifetime is read from the
        // ledger as it is written.
        ledger.balances().forEach((uuid, bal) -> {
            cfg.set("rent." + uuid + ".balance", bal);
            cfg.set("rent." + uuid + ".lifetime", ledger.lifetimeOf(uuid));
        });
        try {
            File dir = file.getParentFile();
            // The parent directory may not exist before the first save.
            if (dir != null) dir.mkdirs();
            cfg.save(file);
        } catch (IOException e) {
            // The failure is logged and not rethrown, so the caller carries on unaware.
            log.severe("leasehold: COULD NOT SAVE " + file + " (" + e
                    + "). Claims made since the last successful save will be lost on restart.");
        }
    }
}
