/*
 * Turns the reply to IpuPaySdk's status query into a listener event for the service's order id.
 * Status 2 reports success, and 3 reports failure with code 4 and the server's resMsg. Any other
 * status, a null reply or a failed request reports pending, and nothing happens when the service
 * has no listener.
 */
package app.ipu

import com.renvero.yapsdk.yap.model.TranError
import com.renvero.yapsdk.yap.network.response.SendTranParamResponse
import util.Logger
import app.core.ResponseCallback
import payutil.JsonUtil

class IpuTranCallback(private val service: IpuServiceImpl) : ResponseCallback {

    override fun onSuccess(result: Any?, extra: Any?, fromCache: Boolean) {
        // The cast assumes the result is a SendTranParamResponse; a null result is reported as
        // pending, not as an error.
        val tranResp = result as SendTranParamResponse?
        val listener = service.mTranImplListener
        if (listener != null) {
            if (tranResp == null) {
                listener.onTranPending(service.odrResponse?.odrId)
                return
            }
            Logger.debug(IpuServiceImpl.LOG, JsonUtil.toJson(tranResp))
            when (tranResp.tranStatus) {
                2 -> {
                    listener.onTranSucceeded(service.odrResponse?.odrId)
                }
                3 -> {
                    listener.onTranFailed(
                        TranError(
                            4,
                            tranResp.resMsg
                        ), service.odrResponse?.odrId
                    )
                }
                else -> {
                    listener.onTranPending(service.odrResponse?.odrId)
                }
            }
        }
    }

    override fun onFailure(exception: Exception?, data: Any?) {
        // A failed status request never reports failure, only pending.
        val tranListener = service.mTranImplListener
        if (tranListener != null) {
            tranListener.onTranPending(service.odrResponse?.odrId)
        }
    }
}
