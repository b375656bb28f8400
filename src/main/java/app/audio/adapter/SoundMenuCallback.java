/*
 * Carries the adapter and the tapped row position to the menu dialog, and gives it the activity by
 * casting the adapter's context to BaseActivity.
 */
package app.audio.adapter;

import com.brivavel.highsound.views.activities.BaseActivity;

import app.ui.dialog.SoundMenuDialog.SoundMenuHost;

public class SoundMenuCallback implements SoundMenuHost {

    public final int position;
    public final SoundAdapter adapter;

    public SoundMenuCallback(SoundAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public BaseActivity getActivity() {
        return ((BaseActivity) adapter.context);
    }
}
