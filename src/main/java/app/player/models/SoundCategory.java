/*
 * Gathers sounds into two titled sections, recordings and library, and flattens them for a list.
 * loadCategories builds both sections and fills each through SoundUtils.findSounds with the search
 * query. buildFlatList turns that result into one mixed list: a shuffle row, then each non-empty
 * section followed by its sounds. Both methods catch only NullPointerException; loadCategories
 * reports it as null and buildFlatList as an empty list.
 */
package app.player.models;

import android.content.Context;

import app.audio.common.AudioConstants;
import app.util.SoundUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SoundCategory implements Serializable {

    public String title;
    public int type;

    public List<Sound> sounds;

    /**
     * Returns the recordings section then the library section, or null when both come back empty
     * or a NullPointerException occurs.
     */
    public List<SoundCategory> loadCategories(Context context, String query) {

        try {

            List<SoundCategory> categories = new ArrayList<>();

            String titleRecordings = context.getString(AudioConstants.HomeSection.MY_RECORDINGS.titleRes);
            String titleLibrary = context.getString(AudioConstants.HomeSection.AUDIO_LIBRARY.titleRes);

            int idRecordings = AudioConstants.HomeSection.MY_RECORDINGS.iconRes;
            SoundCategory recordings = new SoundCategory();
            recordings.title = titleRecordings;
            // type holds the section's icon resource id, not a separate kind code.
            recordings.type = idRecordings;
            categories.add(recordings);

            int idLibrary = AudioConstants.HomeSection.AUDIO_LIBRARY.iconRes;
            SoundCategory library = new SoundCategory();
            library.title = titleLibrary;
            library.type = idLibrary;
            categories.add(library);

            String dir = AudioConstants.APP_DIR;

            for(SoundCategory category : categories) {

                // The third argument is false only for the section titled like recordings, so it
                // is true for the library; the limit is -1.
                category.sounds = SoundUtils.findSounds(
                        context,
                        dir,
                        !category.title.equals(titleRecordings),
                        query,
                        -1
                );

            }

            // Index 0 is recordings and index 1 is library, in the order they were added.
            if (categories.get(0).sounds.size() == 0 && categories.get(1).sounds.size() == 0) {
                return null;
            }

            return categories;

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Example: two recordings and no library sounds give [ShuffleEntry, recordings section,
     * sound1, sound2]; a null result gives an empty list with no shuffle row.
     */
    public ArrayList<?> buildFlatList(Context context, String query) {

        ArrayList<Object> elements = new ArrayList<>();

        try {

            // A fresh instance is used only to call loadCategories; none of this object's fields
            // are read.
            SoundCategory category = new SoundCategory();
            List<SoundCategory> categories = category.loadCategories(context, query);

            if(categories != null && categories.size() > 0) {

                String shuffleTitle = context.getString(AudioConstants.HomeSection.SHUFFLE_SOUND.titleRes);
                int shuffleId = AudioConstants.HomeSection.SHUFFLE_SOUND.iconRes;

                elements.add(new ShuffleEntry(shuffleTitle, shuffleId));

                for (SoundCategory temp : categories) {
                    if (temp.sounds != null && temp.sounds.size() > 0) {
                        elements.add(temp);
                        elements.addAll(temp.sounds);
                    }
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return elements;

    }

}
