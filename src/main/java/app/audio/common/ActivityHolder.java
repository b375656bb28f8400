package app.audio.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class ActivityHolder {
    public Activity activity;
    public int requestCode;
    public ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Asks only for the permissions not granted yet, with requestCode; when all are
     * granted already, the listener hears the granted answer at once.
     */
    public void startPermissionRequests(Activity activity, String[] permissions) {
        this.activity = activity;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Lets the holder's owner react to the answer to its permission request.
     */
    public interface ActionListener {
        public void onPermissionsDenied();
        public void onPermissionsGranted();
    }
}
