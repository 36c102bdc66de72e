/*
 * Process-wide singleton holding pay settings; PayActivity reads the price-list URL from it and
 * stores both maxima here when the price-list reply carries them.
 */
package qsbk.app.core.utils;

/**
 * Pay settings: the price-list URL and the highest price each pay method takes.
 */
public class PayConfig {

    private static PayConfig mInstance;

    private String mPriceListUrl;
    /**
     * Stays Float.MAX_VALUE until setPayMax runs, so by default no price exceeds either limit.
     */
    private float mWechatPayMax = Float.MAX_VALUE;
    private float mAliPayMax = Float.MAX_VALUE;

    public static synchronized PayConfig instance() {
        if (mInstance == null) {
            mInstance = new PayConfig();
        }
        return mInstance;
    }

    public void setPriceListUrl(String url) {
        mPriceListUrl = url;
    }

    public String getPriceListUrl() {
        return mPriceListUrl;
    }

    public void setPayMax(float wechatPayMax, float aliPayMax) {
        mWechatPayMax = wechatPayMax;
        mAliPayMax = aliPayMax;
    }

    public float getWechatPayMax() {
        return mWechatPayMax;
    }

    public float getAliPayMax() {
        return mAliPayMax;
    }
}
