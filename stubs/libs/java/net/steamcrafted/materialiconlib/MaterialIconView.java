// Stand-in for MaterialIconLib's MaterialIconView: an ImageView whose icon is a plain placeholder,
// a circle in the value's colour with the value's word on it.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialDrawableBuilder.IconValue icon;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        // Unlike the library's vector icon, this draws a filled circle with a word; setAlpha and
        // setColorFilter do nothing, so tinting or fading the icon has no effect.
        setImageDrawable(new Drawable() {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                float size = Math.min(getBounds().width(), getBounds().height());
                paint.setColor(icon.color);
                canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), size / 2, paint);
                paint.setColor(icon.textColor);
                paint.setTextSize(size / 4);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(icon.word, getBounds().exactCenterX(),
                        getBounds().exactCenterY() + size / 12, paint);
            }

            @Override
            public int getIntrinsicWidth() {
                return 96;
            }

            @Override
            public int getIntrinsicHeight() {
                return 96;
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
