package app.pay.report;

/** Used only as a lock. */
public final class SyncLock {
    /**
     * The private constructor allows no instances, so the lock is the class object itself.
     */
    private SyncLock() {
    }
}
