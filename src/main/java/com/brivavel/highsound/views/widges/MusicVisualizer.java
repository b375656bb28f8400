/*
 * Draws four fixed-height bars at the bottom of the view, which never change or animate.
 */
package com.brivavel.highsound.views.widges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few bars that mark the sound row that is playing.
 */
public class MusicVisualizer extends View {

    public final Paint paint = new Paint();

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(3, 169, 244));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] heights = {0.5f, 1f, 0.7f, 0.35f};
        // Each bar is followed by an equal gap, so a width of 80 gives 10-pixel bars at x 0, 20,
        // 40 and 60.
        float barWidth = getWidth() / (heights.length * 2f);
        for (int i = 0; i < heights.length; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + barWidth, getHeight(), paint);
        }
    }
}
