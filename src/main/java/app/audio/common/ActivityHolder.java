package app.audio.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class ActivityHolder {
    public Activity activity;
    public int state;
    public ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Asks only for the permissions not granted yet, with state as the request code; when all are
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
            listener.onDialogDismissed();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), state);
        }
    }

    /**
     * Lets the holder's owner react when a dialog opens or closes.
     */
    public interface ActionListener {
        public void onDialogShown();
        public void onDialogDismissed();
    }
}
