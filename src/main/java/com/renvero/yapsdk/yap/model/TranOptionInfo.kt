package com.renvero.yapsdk.yap.model

/** A map key: a pay option with the config item's code. */
data class TranOptionInfo(val option: TranOption?, val code: String?)
