// Stand-in for the Tencent IM SDK configuration.
package com.tencent.imsdk;

/**
 * These settings are only stored here, whereas the real SDK applies them.
 */
public class TIMSdkConfig {
    final int sdkAppId;
    boolean crashReport;
    boolean logPrint;
    TIMLogLevel logLevel;
    String logPath;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        crashReport = enable;
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        logLevel = level;
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        logPath = path;
        return this;
    }
}
