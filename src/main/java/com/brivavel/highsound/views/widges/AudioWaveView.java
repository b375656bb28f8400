/*
 * Keeps a rolling window of 200 peak levels, filled from the recording thread and drawn on the UI
 * thread. The amplitudes array serves as the lock for both sides, and count says how many of its
 * newest slots hold real data.
 */
package com.brivavel.highsound.views.widges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * Draws the newest amplitudes of the take as a waveform, one vertical line per buffer.
 */
public class AudioWaveView extends View {

    public final float[] amplitudes = new float[200];
    public int count = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    /**
     * Called on the recording thread with each buffer; keeps its peak, from 0 to 1.
     */
    public void addSamples(short[] samples, int length) {
        int peak = 0;
        for (int i = 0; i < length; i++) {
            // The short is widened to int before Math.abs, so -32768 gives 32768 and the peak can
            // reach exactly 1.0 below.
            peak = Math.max(peak, Math.abs(samples[i]));
        }
        synchronized (amplitudes) {
            // Shifting left by one drops the oldest level and frees the last slot for this buffer.
            System.arraycopy(amplitudes, 1, amplitudes, 0, amplitudes.length - 1);
            amplitudes[amplitudes.length - 1] = peak / 32768f;
            count = Math.min(count + 1, amplitudes.length);
        }
        // postInvalidate is used because this runs off the UI thread.
        postInvalidate();
    }

    public void clear() {
        synchronized (amplitudes) {
            Arrays.fill(amplitudes, 0);
            count = 0;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = (float) getWidth() / amplitudes.length;
        float middle = getHeight() / 2f;
        synchronized (amplitudes) {
            // The bars are right-aligned: with count 50, i runs from 150 to 199, so drawing starts
            // at x = 150 * step.
            for (int i = amplitudes.length - count; i < amplitudes.length; i++) {
                // A floor of one pixel turns silence into a thin line instead of nothing.
                float half = Math.max(1, amplitudes[i] * middle);
                canvas.drawLine(i * step, middle - half, i * step, middle + half, paint);
            }
        }
    }
}
