/*
 * Stand-in for the payment processor behind the app's own server (not shipped; test sources only).
 * Every charge is declined unless a test has called setPaid(true); nothing in the app calls this.
 */
package stubserver;

import java.util.concurrent.atomic.AtomicLong;

public final class StubBilling {

    private static volatile boolean paid = false;
    private static final AtomicLong transactions = new AtomicLong(1000);

    private StubBilling() {
    }

    /** true: later charges go through; false (the default): they are declined. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    /**
     * Charges amount to the given payment source (a nonce or a saved method's token).
     * @return the transaction id, or null when the charge is declined
     */
    static String charge(String source, double amount) {
        if (!paid || source == null || source.isEmpty() || !(amount > 0)) {
            return null;
        }
        return "txn" + transactions.incrementAndGet();
    }
}
