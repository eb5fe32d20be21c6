// Stand-in for Google Mobile Ads: builds an ad request; the stand-in request is its configuration (unnamed.AdRequestConfig).
package ads_mobile_sdk;

public final class li2 implements lm0 {
    private final lm0 config;

    public li2(lm0 settings, lm0 format, je0 config, lm0 base, lm0 flag, lm0 clock, lm0 executor, lm0 empty) {
        this.config = config;
    }

    @Override
    public Object get() {
        return config.get();
    }
}
