// Host stand-in for the system's service binding: Robolectric hands no binder to bindService by
// itself. This creates the service, as the system does on the first bind, and hands its binder to
// every bind of it.
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class BoundService {

    public static <T extends Service> T install(Application app, Class<T> serviceClass) {
        T service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, serviceClass), service.onBind(null));
        return service;
    }
}
