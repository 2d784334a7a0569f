package payflow;

import android.app.Activity;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.network.response.ConfigResponse;

import java.lang.ref.WeakReference;

import app.data.TranService;

/** The flow waiting on the KYC form: on submit it goes on with startByConfig. */
public class KycFlow {
    public final TranService tranService;
    /**
     * Weak so a waiting flow doesn't keep a finished activity alive; it may be cleared by the time
     * the form is submitted.
     */
    public final WeakReference<Activity> activityRef;
    public final TranOdr odr;
    public final String channel;
    public final ConfigResponse config;
    public final int requestCode;

    public KycFlow(TranService tranService, WeakReference<Activity> activityRef, TranOdr odr, String channel,
                   ConfigResponse config, int requestCode) {
        this.tranService = tranService;
        this.activityRef = activityRef;
        this.odr = odr;
        this.channel = channel;
        this.config = config;
        this.requestCode = requestCode;
    }
}
