package adid;

/** The advertising id and whether the user limits ad tracking. */
public class AdIdResult {
    private final String id;
    private final boolean limitAdTracking;

    /**
     * The id and the tracking flag are final, so they never change after construction.
     */
    public AdIdResult(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
        return id;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }
}
