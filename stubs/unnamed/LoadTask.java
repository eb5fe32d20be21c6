// Stand-in for Google Mobile Ads: the task that runs one ad load in the load scope.
package unnamed;

import ads_mobile_sdk.g93;
import ads_mobile_sdk.jo1;

public final class LoadTask implements Runnable {
    private final g93 adLoad;

    public LoadTask(jo1 scope, g93 load, Object continuation, byte variant) {
        this.adLoad = load;
    }

    @Override
    public void run() {
        adLoad.load();
    }
}
