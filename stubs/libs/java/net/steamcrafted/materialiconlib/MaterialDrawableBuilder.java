// Stand-in for MaterialIconLib's MaterialDrawableBuilder: only the icon values the app names,
// each with the colours and word of its placeholder.
package net.steamcrafted.materialiconlib;

import android.graphics.Color;

public class MaterialDrawableBuilder {

    public enum IconValue {
        PLAY_CIRCLE(Color.rgb(46, 125, 50), Color.WHITE, "PLAY"),
        PAUSE_CIRCLE(Color.rgb(255, 179, 0), Color.BLACK, "PAUSE");

        public final int color;
        public final int textColor;
        public final String word;

        IconValue(int color, int textColor, String word) {
            this.color = color;
            this.textColor = textColor;
            this.word = word;
        }
    }
}
