/*
 * An order answer with no fields beyond OdrResponse's status.
 */
package com.renvero.fenvinia.network

import com.renvero.yapsdk.yap.network.response.OdrResponse

class FenviNiaOdrResponse : OdrResponse()
