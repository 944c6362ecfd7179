package app.obronia.leasehold.claim;

/** Whether a claim's rent is paid ({@code ACTIVE}) or not ({@code SUSPENDED}). */
public enum ClaimState {
    ACTIVE, SUSPENDED
}
