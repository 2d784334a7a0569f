package com.renvero.yapsdk.yap.model;

/**
 * A failed payment: 4 failed (server's message), 5 server or network error, 6 local mismatch or unsupported,
 * 7 result error, 8 order error (shown in a dialog).
 */
public class TranError {
    private final int code;
    private final String msg;

    /**
     * Nothing here checks that code is one of the numbers listed above.
     */
    public TranError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
