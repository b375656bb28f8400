// Stand-in for MDToast: an Android toast whose colour tells its type.
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class MDToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    // info, success, warning, error
    private static final int[] COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(56, 142, 60), Color.rgb(255, 160, 0),
            Color.rgb(211, 47, 47)};

    /**
     * The type indexes COLORS, so it must be 0 to 3; the toast is plain coloured text, without the
     * library's type icon.
     */
    public static Toast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(type == 2 ? Color.BLACK : Color.WHITE);
        view.setBackgroundColor(COLORS[type]);
        view.setPadding(32, 16, 32, 16);
        toast.setView(view);
        return toast;
    }
}
