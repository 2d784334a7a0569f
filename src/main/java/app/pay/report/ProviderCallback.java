package app.pay.report;

/** The answer of a channel's pre-check: go on, or not. */
public interface ProviderCallback {
    void proceed();

    void onFail();
}
