package listener;

/**
 * What a service gets when it is bound to an activity.
 */
public class ActivityParams {
    public TranListener tranImplListener;
    public String currentOdrId;
    public boolean flag;

    /**
     * params must not be null.
     */
    public static void setFlag(ActivityParams params, boolean flag) {
        params.flag = flag;
    }
}
