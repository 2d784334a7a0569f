/*
 * Builds and runs one bank-list request. create fills a config with the order's mid, uid and
 * net-banking pay type. It also sets the NetConfig server URL as the host, the list source as the
 * path and NBListResponse as the reply type. load then hands that config to a PayOrderTask, which
 * answers the given callback.
 */
package loader;

import android.app.Activity;

import com.renvero.yapsdk.yap.model.TranOdr;
import com.renvero.yapsdk.yap.model.TranOption;
import com.renvero.yapsdk.yap.network.response.NBListResponse;

import app.core.ClientConfig;
import app.core.NetConfigHolder;
import app.core.ResponseCallback;

import java.util.TreeMap;

import task.PayOrderTask;

/** Loads the bank list from the channel's list source; answers an NBListResponse. */
public class ListLoader {
    public final Activity activity;
    public final ClientConfig<NBListResponse> config = new ClientConfig<>();

    /**
     * Private, so instances come only from create.
     */
    private ListLoader(Activity activity) {
        this.activity = activity;
    }

    /** isDebug is kept for the callers' shape: the server URL comes from the NetConfig either way. */
    public static ListLoader create(Activity activity, TranOdr odr, String listSource, boolean isDebug,
                                    ResponseCallback cb) {
        ListLoader loader = new ListLoader(activity);
        TreeMap<String, String> params = new TreeMap<>();
        // With no order, the request goes out with no parameters.
        if (odr != null) {
            params.put("mid", odr.getMid());
            params.put("uid", odr.getUid());
            // pay_type is the order's tran type for the NB option with no code.
            params.put("pay_type", odr.getTranType(TranOption.NB, null));
        }
        loader.config.setHost(NetConfigHolder.netConfig.getServerUrl());
        loader.config.setPath(listSource);
        loader.config.setParams(params);
        loader.config.setResponseType(NBListResponse.class);
        loader.config.setCallback(cb);
        return loader;
    }

    public void load() {
        // Each call starts a new task on the same config and callback.
        new PayOrderTask(activity, config, config.getPath()).execute();
    }
}
