// Stand-in for Google Mobile Ads: a provider that hands out one given instance.
package ads_mobile_sdk;

public final class ak1 implements lm0 {
    private final Object instance;

    private ak1(Object instance) {
        this.instance = instance;
    }

    public static ak1 a(Object instance) {
        return new ak1(instance);
    }

    @Override
    public Object get() {
        return instance;
    }
}
