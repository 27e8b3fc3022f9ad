// Stand-in for the Google Analytics Android SDK v2's Tracker, written for this project;
// it records the transactions it is given and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    /** One recorded transaction and the tracking id it was sent to. */
    public static class TrackedTransaction {
        public final String trackingId;
        public final Transaction transaction;

        TrackedTransaction(String trackingId, Transaction transaction) {
            this.trackingId = trackingId;
            this.transaction = transaction;
        }
    }

    /** Every transaction tracked by any tracker, in order; a test may read or clear it. */
    public static final List<TrackedTransaction> transactions = Collections.synchronizedList(new ArrayList<TrackedTransaction>());

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void trackTransaction(Transaction transaction) {
        transactions.add(new TrackedTransaction(trackingId, transaction));
    }
}
