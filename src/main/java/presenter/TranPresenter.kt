package presenter

import android.app.Activity
import app.core.ClientConfig
import app.core.NetConfigHolder
import app.core.ResponseCallback
import app.data.TranService
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.network.response.ConfigResponse
import task.PayOrderTask
import util.Logger

/** Asks the pay server (NetConfig.configUrl) for the pay config of an order; the answer is a ConfigResponse. */
class TranPresenter private constructor(private val task: PayOrderTask) {

    fun start() {
        task.execute()
    }

    class Factory {
        /**
         * odr may be null: every field is then null and gets dropped.
         */
        fun create(activity: Activity?, odr: TranOdr?, isDebug: Boolean, cb: ResponseCallback): TranPresenter {
            // Linked, so keys go out in this order; null values are added here and dropped by
            // PayOrderTask.
            val params = LinkedHashMap<String, String?>()
            params["mid"] = odr?.getMid()
            params["m_order_id"] = odr?.getmOdrId()
            params["uid"] = odr?.getUid()
            params["amount"] = odr?.getTranAmt()
            params["unit"] = odr?.getUnit()
            params["country"] = odr?.getCountry()
            params["phone"] = odr?.getPhoneNumber()
            params["channel_id"] = odr?.getChannelId()
            params["select_pay_type"] = odr?.getSelectTranType()
            // Logs phone and uid, in debug builds only.
            if (isDebug) Logger.info(TranService.logTag, "pay config request: $params")
            val config = ClientConfig<ConfigResponse>().apply {
                host = NetConfigHolder.netConfig.configUrl
                uid = odr?.getUid()
                callback = cb
                this.params = params
                responseType = ConfigResponse::class.java
            }
            // Null path: PayOrderTask falls back to config.path, which is not set here.
            return TranPresenter(PayOrderTask(activity, config, null))
        }
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
