// Stand-in for Google Mobile Ads: a provider that asks its delegate once and keeps the answer.
package ads_mobile_sdk;

public final class ap0 implements lm0 {
    private final Object delegate;
    private Object value;

    // The delegate is any part of the loader; only providers (lm0) are ever asked for a value.
    public ap0(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized Object get() {
        if (value == null) {
            value = ((lm0) delegate).get();
        }
        return value;
    }
}
