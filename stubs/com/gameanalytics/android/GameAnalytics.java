// Stand-in for the GameAnalytics Android SDK V1's GameAnalytics, written for this project;
// it records the design events it is given and sends nothing.
package com.gameanalytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameAnalytics {

    /** One recorded design event; value is null for the one-argument form. */
    public static class DesignEvent {
        public final String eventId;
        public final Float value;

        DesignEvent(String eventId, Float value) {
            this.eventId = eventId;
            this.value = value;
        }
    }

    /** Every design event sent, in order; a test may read or clear it. */
    public static final List<DesignEvent> designEvents = Collections.synchronizedList(new ArrayList<DesignEvent>());

    public static void newDesignEvent(String eventId) {
        designEvents.add(new DesignEvent(eventId, null));
    }

    public static void newDesignEvent(String eventId, Float value) {
        designEvents.add(new DesignEvent(eventId, value));
    }
}
