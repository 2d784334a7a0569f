package util

/** Hands the waiting KYC flow to KYCActivity. */
class KycSession {
    /**
     * This field is untyped. After a KYC start it holds a KycFlow.
     */
    var state: Any? = null

    companion object {
        @JvmField
        val instance = KycSession()
    }
}
