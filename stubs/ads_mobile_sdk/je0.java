// Stand-in for Google Mobile Ads: the source of an ad request's configuration (unnamed.AdRequestConfig).
package ads_mobile_sdk;

public final class je0 implements lm0 {
    private final lm0 config;

    public je0(lm0 config) {
        this.config = config;
    }

    @Override
    public Object get() {
        return config.get();
    }
}
