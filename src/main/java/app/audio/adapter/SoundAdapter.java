/*
 * Feeds a RecyclerView with a mixed list of rows (shuffle entries, sounds, name sections,
 * categories and null loading rows) and keeps songs as the Sound-only subset of items, in the same
 * order. Row positions index items, while playback, selection and the menu dialog use indexes into
 * songs, so getSongPosition, selectItem and refreshItem translate between the two. currentSong
 * marks the one row that shows the visualizer. setItems, replaceSongAt and removeSong change items
 * and rebuild songs, and setItems and removeSong also report to the AdapterListener.
 */
package app.audio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.SoundUtils;

import com.brivavel.highsound.R;
import com.brivavel.highsound.views.activities.BaseActivity;
import com.brivavel.highsound.views.widges.MusicVisualizer;

import app.audio.common.AudioConstants;
import app.player.models.NameEntry;
import app.player.models.ShuffleEntry;
import app.player.models.Sound;
import app.player.models.SoundCategory;
import app.player.service.SoundServiceManager;
import app.ui.dialog.SoundMenuDialog;

import java.util.ArrayList;

public class SoundAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; entries may be null, Sound, ShuffleEntry, NameEntry or SoundCategory,
     * and each is drawn with the layout that its getItemViewType code selects.
     */
    public ArrayList items = new ArrayList();
    /**
     * Sound-only copy of items in the same order, rebuilt by updateSongs after each change;
     * playback and the menu dialog index into this list.
     */
    public ArrayList<Sound> songs = new ArrayList<>();
    /**
     * Sound whose row shows the visualizer, matched by id; starting with an empty Sound keeps the
     * id comparisons in onBindViewHolder and selectItem from reading a null.
     */
    public Sound currentSong = new Sound();
    public AdapterListener listener;
    public Context context;

    public SoundAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receives changes to items: each single removal with its former row, the whole new list, and
     * the case where removeSong empties it.
     */
    public interface AdapterListener {
        void onItemRemoved(int pos);
        void onItemsChanged(ArrayList<?> list);

        void onAllItemsCleared();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Row codes: 0 loading or unknown, 1 shuffle, 2 sound, 3 name section, 4 category.
        // onCreateViewHolder() inflates a layout per code, so keep both in step.
        if (items.get(position) == null) {
            return 0;
        } else if (items.get(position) instanceof Sound) {
            return 2;
        } else if (items.get(position) instanceof ShuffleEntry) {
            return 1;
        } else if (items.get(position) instanceof NameEntry) {
            return 3;
        } else if (items.get(position) instanceof SoundCategory) {
            return 4;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Every view type gets a SongViewHolder; for views its layout lacks, findViewById leaves
        // the field null, so onBindViewHolder touches only the fields that its row type has.
        switch (viewType) {
            case 1:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shuffle,
                                parent, false);
                vh = new SongViewHolder(view1, null);
                break;
            case 2:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sound,
                                parent, false);
                vh = new SongViewHolder(view2, null);
                break;
            case 3:
                View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_date_section,
                                parent, false);
                vh = new SongViewHolder(view3, null);
                break;

            case 4:
                View view4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_library_section,
                                parent, false);
                vh = new SongViewHolder(view4, null);
                break;
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                vh = new SongViewHolder(v, null);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder row = (SongViewHolder) holder;
        Object item = items.get(position);
        // Loading rows (code 0) bind nothing.
        switch (getItemViewType(position)) {
            case 1:
                row.title.setText(((ShuffleEntry) item).title);
                row.photo.setImageResource(((ShuffleEntry) item).typeId);
                break;
            case 2:
                Sound sound = (Sound) item;
                row.title.setText(sound.title);
                row.info.setText(sound.description);
                row.duration.setText(SoundUtils.formatDuration(sound.time));
                // Only the selected sound's row shows the visualizer.
                row.visualizer.setVisibility(sound.id == currentSong.id ? View.VISIBLE : View.GONE);
                // The position is read at click time rather than captured here, so the menu still
                // finds the right row after rows above it were removed.
                row.popupMenu.setOnClickListener(v -> showMenu(row.getAdapterPosition(), v));
                break;
            case 3:
                row.sectionHeader.setText(((NameEntry) item).name);
                break;
            case 4:
                row.sectionHeader.setText(((SoundCategory) item).title);
                row.photo.setImageResource(((SoundCategory) item).type);
                break;
        }
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;

    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView info;
        public ImageView photo;
        public ImageView popupMenu;
        public TextView duration;
        public TextView sectionHeader;
        public MusicVisualizer visualizer;
        public ProgressBar progressBar;

        public SongViewHolder(View view, final SoundMenuCallback menuCallback) {
            super(view);
            photo = view.findViewById(R.id.photo);
            title = view.findViewById(R.id.text_title);
            info = view.findViewById(R.id.text_info);
            duration = view.findViewById(R.id.text_duration);
            visualizer = view.findViewById(R.id.visualizer);
            popupMenu = view.findViewById(R.id.popup_menu);
            sectionHeader = view.findViewById(R.id.section_header);
            progressBar = view.findViewById(R.id.progressBar);

            // The whole row is clickable; onClick decides by view type whether and how to start
            // playback.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A shuffle row passes its own adapter position and true to playSounds.
            if (getItemViewType() == 1) {
                SoundServiceManager.playSounds(context, getAdapterPosition(), songs, true);

            }
            // A sound row turns its row position into an index in songs so header and shuffle rows
            // do not shift the queue, e.g. items [shuffle, category, A, B]: tapping B at row 3
            // plays songs index 1.
            if (getItemViewType() == 2) {
                SoundServiceManager.playSounds(context,
                        getSongPosition(getAdapterPosition()), songs, false);

            }
        }
    }

    /**
     * rowPosition indexes items, and that row must hold a Sound or the cast throws. Returns -1
     * if the Sound is not in songs.
     */
    public int getSongPosition(int rowPosition) {
        Sound song = (Sound) items.get(rowPosition);
        return songs.indexOf(song);
    }


    /**
     * position indexes songs, or is -1 to redraw every row. The previous row is looked up before
     * currentSong is reassigned, so both the old and the new row redraw their visualizer; if the
     * sound is not in items, index is -1, items.get throws and the catch leaves currentSong
     * unchanged.
     */
    public void selectItem(int position) {
        if (position == -1) {
            notifyDataSetChanged();
        } else {
            try {
                Sound song = songs.get(position);
                int index = items.indexOf(song);
                if (currentSong != null) {
                    int row = 0;
                    int previousRow = 0;
                    // Finds the row of the previous song by id. If none matches, previousRow stays
                    // 0 and row 0 is refreshed.
                    for (Object item : items) {
                        if ((item instanceof Sound) && ((Sound) item).id == currentSong.id) {
                            previousRow = row;
                            break;
                        }
                        row++;
                    }
                    notifyItemChanged(previousRow);
                }
                notifyItemChanged(index);
                currentSong = (Sound) items.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the row that holds songs[position]; an out-of-range position is caught and only
     * printed.
     */
    public void refreshItem(int position) {
        try {
            Sound song = songs.get(position);
            int index = items.indexOf(song);
            notifyItemChanged(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSongs(ArrayList items) {
        this.songs = filterSongs(items);
    }

    /**
     * Keeps Sound entries in their order, e.g. [shuffle, category, sound 1, name, sound 2] gives
     * [sound 1, sound 2]; null rows are skipped because instanceof is false for null.
     */
    public final ArrayList<Sound> filterSongs(ArrayList items) {
        ArrayList<Sound> songs = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Sound) {
                songs.add((Sound) item);
            }
        }
        return songs;
    }

    /**
     * songs is rebuilt from items only when it is null; otherwise the list kept by updateSongs is
     * returned as is.
     */
    public ArrayList<Sound> getSongs() {
        if (songs != null) {
            return songs;
        } else {
            songs = filterSongs(items);
            return songs;
        }
    }

    /**
     * The listener is called without a null check, so setListener must run first; songs is rebuilt
     * after the listener hears of the new list.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        listener.onItemsChanged(items);
        updateSongs(this.items);

    }

    /**
     * position is a row in items; it must hold a Sound that is also in songs, or the cast or
     * sounds.get(-1) throws. context must be a BaseActivity to reach its fragment manager.
     */
    public void showMenu(int position, View view) {
        SoundMenuCallback callback = new SoundMenuCallback(this, position);
        SoundMenuDialog dialog = new SoundMenuDialog();
        dialog.host = callback;
        dialog.listPosition = callback.adapter.getSongPosition(callback.position);
        dialog.rowPosition = callback.position;
        dialog.sounds = callback.adapter.getSongs();
        dialog.sound = dialog.sounds.get(dialog.listPosition);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "MENU_DIALOG");
    }

    /**
     * Reloads the sound with this _id through the audio query and puts it at row position, then
     * rebuilds songs and redraws that one row; an empty or failed lookup ends in the catch and
     * leaves items unchanged.
     */
    public void replaceSongAt(int id, int position) {
        try {
            Sound song = SoundUtils.readSounds(SoundUtils.queryAudio(context, null,
                    AudioConstants.AUDIO_PROJECTION,
                    "_id= ?", new String[]{String.valueOf(id)},
                    "date_added DESC")).get(0);

            if (song != null) {
                this.items.set(position, song);
                updateSongs(this.items);
                notifyItemRangeChanged(position, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSong(int id, int position) {
        try {
            Sound song = (Sound) this.items.get(position);
            // The id check skips the removal when position no longer holds that sound.
            if (song.id == id) {
                // Three rows or fewer, e.g. [shuffle, category, sound], leave nothing worth
                // showing once this sound goes, so everything is cleared.
                if (this.items.size() <= 3) {
                    this.items.clear();
                    listener.onAllItemsCleared();
                    updateSongs(this.items);
                    listener.onItemsChanged(this.items);
                    notifyDataSetChanged();
                    return;
                }
                try {
                    // the song was alone in its section, the last one included: drop its header
                    // together with it
                    if ((this.items.get(position - 1) instanceof SoundCategory) &&
                            (position + 1 == this.items.size()
                                    || this.items.get(position + 1) instanceof SoundCategory)) {
                        // Removing at position - 1 twice takes the header and then the sound that
                        // shifted into its place. Example: [shuffle, catA, s1, catB, s2] with s1
                        // at row 2 becomes [shuffle, catB, s2], and onItemRemoved(1) fires twice.
                        for (int i = 0; i < 2; i++) {
                            this.items.remove(position - 1);
                            listener.onItemRemoved(position - 1);
                        }
                        updateSongs(this.items);
                        listener.onItemsChanged(this.items);
                        notifyDataSetChanged();
                        return;
                    }
                } catch (Exception e) {
                    // At position 0, items.get(-1) throws; the catch falls through to the plain
                    // single-row removal below.
                    e.printStackTrace();
                }
                this.items.remove(position);
                listener.onItemRemoved(position);
                updateSongs(this.items);
                listener.onItemsChanged(this.items);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
