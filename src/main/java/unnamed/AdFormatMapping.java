/*
 * Builds a table indexed by ordinals of the v01.d enum, sized to its constant count, that gives
 * ordinals 3, 4, 2, 5 and 6 the case numbers 1 to 5 in turn; every other ordinal keeps 0.
 */
package unnamed;

import ads_mobile_sdk.v01;

public abstract class AdFormatMapping {
    // Maps enum ordinals to the case indices of a switch over the enum
    public static final int[] $SwitchMap$ads_mobile_sdk$v01$d = new int[v01.d.values().length];

    static {
        try {
            $SwitchMap$ads_mobile_sdk$v01$d[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ads_mobile_sdk$v01$d[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ads_mobile_sdk$v01$d[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ads_mobile_sdk$v01$d[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ads_mobile_sdk$v01$d[6] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
