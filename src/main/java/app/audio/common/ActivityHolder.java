package app.audio.common;

import android.app.Activity;

public class ActivityHolder {
    public Activity activity;
    public int state;
    public ActionListener listener;

    /**
     * Lets the holder's owner react when a dialog opens or closes.
     */
    public interface ActionListener {
        public void onDialogShown();
        public void onDialogDismissed();
    }
}
