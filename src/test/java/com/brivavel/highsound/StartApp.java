/*
 * Launches the app through Device.start and prints what its first screen holds: the action bar
 * title, the pager's tab titles, and the texts of every row of the first list in the pager. It
 * then lays the whole window out at a fixed size, lets queued main-thread work run, draws the
 * window into a bitmap and writes that bitmap out as a PNG.
 */
package com.brivavel.highsound;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivavel.highsound.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric, the Android host here: puts sounds on storage, grants the
 * permissions, launches MainActivity as the launcher does, prints the screen and saves it as
 * target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Device.start();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + activity.pagerAdapter.titleList);
        // The lookup goes through the pager's view tree, so it finds the first recycler view
        // beneath the pager rather than any other list in the window.
        RecyclerView rows = activity.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each row gets a fresh holder bound by hand, so every item is read, not just the ones
            // the list has laid out on screen; passing the item's view type gives headers and
            // ordinary rows their own layouts.
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows,
                    rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder("  ");
            for (int id : new int[]{R.id.section_header, R.id.text_title, R.id.text_info,
                    R.id.text_duration}) {
                TextView text = holder.itemView.findViewById(id);
                // An id missing from a row's layout gives null and is skipped, so one loop over
                // the four ids serves every view type.
                if (text != null) {
                    row.append(text.getText()).append("  ");
                }
            }
            System.out.println(row);
        }

        View screen = activity.getWindow().getDecorView();
        // EXACTLY fixes the window at 480 by 800 pixels whatever its content asks for; layout must
        // then use the same size, or the drawing would not fill the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // Running the main looper's queued tasks here lets work posted during layout finish, so
        // the frame drawn shows its results.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root
        // under Maven, so the target folder must already exist or the stream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
