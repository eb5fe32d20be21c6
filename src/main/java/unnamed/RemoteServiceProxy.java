/*
 * A RemoteInterface proxy that leaves all binder handling to RemoteBinderBase.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends RemoteBinderBase implements RemoteInterface {

    public RemoteServiceProxy(IBinder binder, String iface, byte token) {
        super(binder, iface, token);
    }
}
