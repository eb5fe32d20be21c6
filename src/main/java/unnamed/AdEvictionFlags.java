/*
 * Exposes one boolean feature flag, read through getFlag from the FlagSource with false as the
 * default.
 */
package unnamed;

public final class AdEvictionFlags extends FlagGroup {

    public final boolean isEvictOnImpressionEnabled() {
        return ((Boolean)getFlag("gads:pc:evict_ad_on_impression", Boolean.valueOf(false), ads_mobile_sdk.FlagReaders.booleanReader)).booleanValue();
    }

    public AdEvictionFlags(FlagSource source) {
        super(source);
    }

}
