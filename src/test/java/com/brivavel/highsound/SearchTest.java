/*
 * Walks through the search screen under Robolectric in one test. It opens search from
 * MainActivity's toolbar, types queries whose matches come from a background executor, and hides
 * the keyboard by touching the result list. It then plays a result, clears the query, deletes a
 * lone recording from the results and recreates the screen. The main screen is paused, saved and
 * stopped before SearchActivity is built from the captured intent, as when one activity covers
 * another. The sample sounds from Device.putSounds are the data being searched.
 */
package com.brivavel.highsound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import app.player.models.Sound;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.ui.player.SearchFragment;
import app.ui.player.SmallBarPlayerFragment;

import com.brivavel.highsound.views.activities.MainActivity;
import com.brivavel.highsound.views.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingListsMatchesClearingEmptiesAndTappingPlays() throws Exception {
        Device.install();
        Device.putSounds();
        Device.grantPermissions();
        ActivityController<MainActivity> mainController = Device.launch();
        MainActivity main = mainController.get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The search menu item starts SearchActivity by intent. The intent is captured rather than
        // followed, and reused below to build the activity.
        main.onOptionsItemSelected(menu.findItem(R.id.action_search));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        // Search covers the main screen, which stops with its state saved.
        mainController.pause().saveInstanceState(new Bundle()).stop();
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity activity = controller.get();
        // The test waits until the search view exists before typing into it.
        Device.waitFor(() -> activity.getSearchView() != null);
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.searchContainer);

        activity.getSearchView().setQuery("bird", false);
        // The search runs on its own thread, and its results reach the list on the main one.
        CountDownLatch searched = new CountDownLatch(1);
        fragment.executor.execute(searched::countDown);
        searched.await();
        // The background search has finished, but its results are not yet on the main thread, so
        // the list is still empty.
        assertEquals(0, fragment.resultsAdapter.getItemCount());
        Device.waitFor(() -> fragment.resultsAdapter.getItemCount() > 0
                && fragment.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // Three rows but only one song: the other two rows are not songs.
        assertEquals(3, fragment.resultsAdapter.getItemCount());
        assertEquals(1, fragment.resultsAdapter.songs.size());
        assertEquals("Birdsong", fragment.resultsAdapter.songs.get(0).title);

        // A touch on the results, below the rows, takes the keyboard and the focus off the field.
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        activity.getSearchView().requestFocus();
        keyboard.showSoftInput(activity.getSearchView().findFocus(), 0);
        assertTrue(activity.getSearchView().hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // A down event at x 10 and y height − 1, on the list's bottom edge below the single result
        // row.
        fragment.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                10, fragment.recyclerView.getHeight() - 1, 0));
        assertFalse(activity.getSearchView().hasFocus());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        fragment.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.waitFor(() -> SoundServiceManager.isPlaying());
        assertEquals("Birdsong", SoundServiceManager.getCurrentSound().title);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SmallBarPlayerFragment"));

        // An empty query empties both rows and songs, and resets currentSong to a default Sound,
        // compared here by id.
        activity.getSearchView().setQuery("", false);
        Device.waitFor(() -> true);
        assertEquals(0, fragment.resultsAdapter.getItemCount());
        assertTrue(fragment.resultsAdapter.songs.isEmpty());
        assertEquals(new Sound().id, fragment.resultsAdapter.currentSong.id);

        // Deleting a recording alone in its section takes its header with it, and nothing else.
        activity.getSearchView().setQuery("ng", false);
        // Waiting for row 4 makes sure the rows for "ng" are bound before row 2's menu is opened.
        Device.waitFor(() -> fragment.recyclerView.findViewHolderForAdapterPosition(4) != null);
        fragment.recyclerView.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.popup_menu).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Menu item 3 is delete, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
        // Three rows remain, with the Others header now at row 1, and the activity's song list
        // equals the adapter's rows.
        assertEquals(3, fragment.resultsAdapter.getItemCount());
        assertEquals("Others", ((SoundCategory) fragment.resultsAdapter.items.get(1)).title);
        assertEquals(fragment.resultsAdapter.items, activity.getSongs());

        // Recreated, the screen has its one search fragment and its one player bar back.
        controller.recreate();
        Device.waitFor(() -> true);
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).count());
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SmallBarPlayerFragment).count());
    }
}
