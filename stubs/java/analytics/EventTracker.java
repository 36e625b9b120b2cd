// Stand-in for the player library's analytics wrapper (an analytics service is not rebuilt): events go nowhere.
package analytics;

public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String label, String event) {
    }
}
