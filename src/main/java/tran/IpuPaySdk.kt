/*
 * Prepares a status request for one order. The order fields and the extra map go into a
 * LinkedHashMap, and a ClientConfig aims it at the payUrl from NetConfigHolder with
 * BaseOdrClient.STATUS_PATH, sets the uid and callback, and names SendTranParamResponse as the
 * response type. A PayOrderTask is then built from that config.
 */
package tran

import android.app.Activity
import app.core.BaseOdrClient
import app.core.ClientConfig
import app.core.NetConfigHolder
import app.core.ResponseCallback
import com.renvero.yapsdk.yap.network.response.SendTranParamResponse
import task.PayOrderTask

/** Asks the pay server for a payment's status (payUrl + STATUS_PATH); the answer is a SendTranParamResponse. */
object IpuPaySdk {
    @JvmStatic
    fun sendTranParam(
        activity: Activity?, mid: String?, odrNo: String?, lastId: String?, tranType: String?,
        other: Map<String, String>, uid: String?, cb: ResponseCallback
    ): PayOrderTask {
        val params = LinkedHashMap<String, String?>()
        params["mid"] = mid
        params["order_id"] = odrNo
        params["last_id"] = lastId
        params["pay_type"] = tranType
        params["uid"] = uid
        // putAll runs last, so a key in other, such as uid or mid, replaces the value set above.
        params.putAll(other)
        val config = ClientConfig<SendTranParamResponse>().apply {
            host = NetConfigHolder.netConfig.payUrl
            path = BaseOdrClient.STATUS_PATH
            this.uid = uid
            callback = cb
            this.params = params
            responseType = SendTranParamResponse::class.java
        }
        return PayOrderTask(activity, config, null)
    }
}
