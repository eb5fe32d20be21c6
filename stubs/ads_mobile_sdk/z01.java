// Stand-in for Google Mobile Ads: the entry point to the SDK's component.
package ads_mobile_sdk;

public final class z01 {
    private static sg0 component;

    public static synchronized sg0 a() {
        if (component == null) {
            component = new sg0();
        }
        return component;
    }
}
