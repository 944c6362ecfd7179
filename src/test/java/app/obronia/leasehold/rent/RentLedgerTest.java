/*
 * Checks that balances never go below zero and that negative inputs leave nothing negative.
 */
package app.obronia.leasehold.rent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RentLedgerTest {

    @Test
    void balancesStopAtZeroAndNonPositiveAmountsDoNothing() {
        RentLedger ledger = new RentLedger();
        UUID p = UUID.randomUUID();
        ledger.credit(p, 5);
        // Debiting 8 from 5 stops at 0 rather than going negative.
        assertEquals(0, ledger.debit(p, 8));
        assertEquals(0, ledger.credit(p, -3));
        // Lifetime keeps the 5 that was earned, despite the debit.
        assertEquals(5, ledger.lifetimeOf(p));
        ledger.set(p, -4, -1);
        // Negative values given to set are stored as 0.
        assertEquals(List.of(0, 0), List.of(ledger.balanceOf(p), ledger.lifetimeOf(p)));
    }
}
