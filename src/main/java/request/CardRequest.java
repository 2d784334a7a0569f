package request;

import android.app.Activity;

import com.renvero.yapsdk.yap.network.response.CardListResponse;

import app.core.BaseOdrClient;
import app.core.ClientConfig;
import app.core.NetConfigHolder;
import app.core.ResponseCallback;

import java.util.TreeMap;

import task.PayOrderTask;

/** Asks the server for the cards saved under a phone number; answers a CardListResponse. */
public class CardRequest {
    public final Activity activity;
    public final ClientConfig<CardListResponse> config = new ClientConfig<>();

    private CardRequest(Activity activity) {
        this.activity = activity;
    }

    /** isDebug is kept for the callers' shape: the server URL comes from the NetConfig either way. */
    public static CardRequest create(Activity activity, String phone, String tranType, String mid,
                                     boolean isDebug, ResponseCallback cb) {
        CardRequest request = new CardRequest(activity);
        // Sorted map, so the keys go out as mid, pay_type, phone.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("pay_type", tranType);
        params.put("mid", mid);
        // Read at create time, so a later NetConfig change doesn't reach this request.
        request.config.setHost(NetConfigHolder.netConfig.getServerUrl());
        request.config.setPath(BaseOdrClient.CARD_LIST_PATH);
        request.config.setParams(params);
        request.config.setResponseType(CardListResponse.class);
        request.config.setCallback(cb);
        return request;
    }

    public void send() {
        // The explicit path wins over config.path in PayOrderTask; here both are the card list
        // path. Each call sends a new request.
        new PayOrderTask(activity, config, config.getPath()).execute();
    }
}
