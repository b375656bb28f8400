/*
 * Hosts SearchFragment under a search action view that opens already expanded, and passes every
 * change of the query text to the registered SearchResultListener. Like MainActivity, it adds a
 * small player bar to fLayoutQuickControlsContainer while playback runs and tracks it with
 * smallBarShown. Collapsing the search view or pressing Up finishes the activity. Back returns
 * RESULT_CANCELED without stopping the service.
 */
package com.brivavel.highsound.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.callbacks.PlaybackListener;
import app.player.callbacks.SearchResultListener;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.ui.player.SearchFragment;
import app.ui.player.SmallBarPlayerFragment;

import com.brivavel.highsound.R;

import java.util.Objects;

/**
 * Activity handling search
 */
public class SearchActivity extends BaseActivity implements PlaybackListener {

    /**
     * Set through setListener; while it is null, text changes are dropped.
     */
    public SearchResultListener listener;

    /**
     * Assigned in onCreateOptionsMenu and null until the menu is created.
     */
    public SearchView searchView;
    public boolean smallBarShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        setSoundCategory(new SoundCategory());
        // Registers this activity for the playback start and stop callbacks below.
        setPlaybackListener(this);
        // A recreated activity already has its search fragment back, and its player bar if one
        // was shown.
        smallBarShown = getSupportFragmentManager().findFragmentByTag("SmallBarPlayerFragment") != null;
        if (savedInstanceState != null) return;

        SearchFragment searchFragment = new SearchFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.searchContainer, searchFragment, null);
        // A plain commit is enough here, because onCreate runs before any state is saved.
        transaction.commit();

    }

    @Override
    public void onBackPressed() {
        setStopsService(false);
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    public void onPlaybackStopped() {
        if (smallBarShown) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // requireNonNull throws if the flag is true but no fragment with that tag is found.
            transaction.remove(Objects.requireNonNull(fragmentManager.findFragmentByTag("SmallBarPlayerFragment")));
            // Playback may stop while this activity is in the background with its state saved.
            transaction.commitAllowingStateLoss();
            smallBarShown = false;
        }
    }

    @Override
    public void onPlaybackStarted() {

        if (!smallBarShown) {
            // Set before the commit, so a repeated start callback does not add a second bar.
            smallBarShown = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(
                    R.id.fLayoutQuickControlsContainer,
                    new SmallBarPlayerFragment(),
                    "SmallBarPlayerFragment");
            // Playback may start while this activity is in the background with its state saved.
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void onTrackChanged(int position) {
        // Playing with no bar shown, the bar is added before the track change is passed on.
        if (SoundServiceManager.isPlaying() && !smallBarShown) {
            getMediaListener().onPlaybackStarted();
        }
        super.onTrackChanged(position);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the search view's default handling; results
                // follow text changes only.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke is forwarded, including an empty string when the field is
                // cleared.
                if (listener != null) {
                    listener.onSearchCallback(newText);
                }

                return false;
            }
        });

        // Not iconified, so the field shows as an open text box instead of an icon.
        searchView.setQueryHint(getString(R.string.search_library));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        // Expanding is allowed, and collapsing the search view finishes the whole activity.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return false;
            }
        });
         // Expands the search item at once, so the field is open when the activity appears.
         menu.findItem(R.id.menu_search).expandActionView();
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        (menu.findItem(R.id.action_search)).setVisible(false);

        try {
            // findItem returns null when the menu has no equalizer item, and the catch prints the
            // resulting exception instead of crashing.
            menu.findItem(R.id.action_equalizer).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity, the same way collapsing the search view does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the given activity's listener, which may be null.
     */
    public static SearchResultListener getListener(SearchActivity activity) {
        return activity.listener;
    }

    /**
     * Null until onCreateOptionsMenu has run.
     */
    public SearchView getSearchView() {
        return searchView;
    }
}
