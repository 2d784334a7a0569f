/*
 * An immutable set of six server addresses built through Builder. Each setter stores one address
 * and returns the builder for chaining; build copies every field into a new NetConfig. Fields that
 * were never set stay null, so readers handle null themselves: BaseOdrClient turns a null pay url
 * into "", and PayLogger leaves out a missing callback url.
 */
package app.config;

/** The SDK's server addresses, given by the host app; none is built in. */
public class NetConfig {
    private final String serverUrl;
    private final String payUrl;
    private final String logUrl;
    private final String configUrl;
    private final String reportUrl;
    private final String callbackUrl;

    /**
     * Values are copied when build runs, so later builder calls do not change a NetConfig that is
     * already built.
     */
    private NetConfig(Builder b) {
        serverUrl = b.serverUrl;
        payUrl = b.payUrl;
        logUrl = b.logUrl;
        configUrl = b.configUrl;
        reportUrl = b.reportUrl;
        callbackUrl = b.callbackUrl;
    }

    public String getServerUrl() { return serverUrl; }
    public String getPayUrl() { return payUrl; }
    public String getLogUrl() { return logUrl; }
    public String getConfigUrl() { return configUrl; }
    public String getReportUrl() { return reportUrl; }
    public String getCallbackUrl() { return callbackUrl; }

    public static class Builder {
        private String serverUrl;
        private String payUrl;
        private String logUrl;
        private String configUrl;
        private String reportUrl;
        private String callbackUrl;

        public Builder setServerUrl(String url) { serverUrl = url; return this; }
        public Builder setPayUrl(String url) { payUrl = url; return this; }
        public Builder setLogUrl(String url) { logUrl = url; return this; }
        public Builder setConfigUrl(String url) { configUrl = url; return this; }
        public Builder setReportUrl(String url) { reportUrl = url; return this; }
        public Builder setCallbackUrl(String url) { callbackUrl = url; return this; }

        /**
         * Nothing is checked here: null, empty or malformed urls pass through unchanged, and one
         * builder can build several configs.
         */
        public NetConfig build() {
            return new NetConfig(this);
        }
    }
}
