/*
 * Plays short voice clips from raw resources through one shared SoundPool that getInstance creates
 * on first use. preloadSounds loads every clip once and maps each resource id to its pool sound
 * id, and playItemSound, playWelcome and playAskAdultSound then play clips through that map. Clips
 * that were never loaded, including every clip when preload was skipped or remote config disabled
 * all voice, play nothing. The pause, resume and stop methods act on the same pool, and the stream
 * ids saved at each play are what stopAllSounds stops.
 */
package com.fenralor.nugget.helpers;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.RemoteConfig;
import com.fenralor.nugget.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SoundManager {

    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static SoundManager instance = null;
    /**
     * Stays null before Lollipop, and every method that touches it then does nothing.
     */
    private SoundPool soundPool = null;

    /**
     * Maps a raw resource id to the sound id that SoundPool.load returned for it, and playSound
     * looks clips up through this map.
     */
    private SparseIntArray loadedSoundIds;
    /**
     * Maps a pool sound id to the stream id of its latest play. A clip that was never played reads
     * 0 here.
     */
    private final SparseIntArray playingStreamIds = new SparseIntArray();
    private Context context = null;
    private boolean ambientEnabled = false;
    private boolean soundsLoaded = false;

    /**
     * Each category set holds exactly one resource, so pickRandomSound always returns that one;
     * adding entries lets it choose among them.
     */
    private static final Set<Integer> languageSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
        R.raw.language
    )));

    private static final Set<Integer> mathSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
            R.raw.math
    )));

    private static final Set<Integer> jigsawSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
            R.raw.jigsaw_2
    )));

    private static final Set<Integer> coloringSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
        R.raw.coloring_2
    )));

    private static final Set<Integer> ebookSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
        R.raw.ebooks
    )));

    private static final Set<Integer> learningVideoSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
        R.raw.learning_videos
    )));

    private static final Set<Integer> askAdultSoundIds = Collections.unmodifiableSet(new HashSet<Integer>(Collections.singletonList(
        R.raw.ask_adult_to_unlock_all
    )));

    private SoundManager() {
        if (ContentHelper.isLollipopOrLater()) {
            // The pool allows only one stream to play at a time.
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        }
        loadedSoundIds = new SparseIntArray();
        // Reads AppManager's context at construction, so AppManager must be set up before the
        // first getInstance call.
        context = AppManager.getInstance().getContext();
        ambientEnabled = false;
        soundsLoaded = false;
    }

    public void playItemSound(Category category) {
        if (category != null) {
            // Categories without a case here, as well as a null category, play nothing.
            switch (category) {
                case OFFLINE_GAME:
                    playSound(getGameClickSoundId());
                    break;

                case IBOOK:
                    playSound(getEbooksSoundId());
                    break;

                case CB_MATH_GAME:
                case MATH_GAME:
                    playSound(pickRandomSound(getMathSoundIds()));
                    break;

                case CB_LANG_GAME:
                case ENGLISH_GAME:
                    playSound(pickRandomSound(getLanguageSoundIds()));
                    break;

                case JIGSAW:
                    playSound(pickRandomSound(getJigsawSoundIds()));
                    break;

                case COLORING_BOOK:
                    playSound(pickRandomSound(getColoringSoundIds()));
                    break;

                case EDUCATIONAL_BOOKS:
                    playSound(pickRandomSound(getEbookSetIds()));
                    break;

                case OFFLINE_RHYME:
                    playSound(getRhymesSoundId());
                    break;

                case LEARNING_VIDEOS:
                    playSound(pickRandomSound(getLearningVideoSoundIds()));
                    break;

                default:
                    break;
            }
        }
    }

    public void preloadSounds(final boolean ambientF) {
        AppManager singletons = AppManager.getInstance();
        RemoteConfig remoteConfig = singletons.getRemoteConfig();
        final boolean isAllVoiceDisabled = remoteConfig.isAllVoiceDisabled();
        final boolean isCbVoiceDisabled = remoteConfig.isCbVoiceDisabled();
        // soundsLoaded is set before loading, so later calls return at once even when no pool
        // exists. If all voice is disabled the flag stays false, and a later call can still load.
        if (soundsLoaded || isAllVoiceDisabled) { return; }
        soundsLoaded = true;
        List<Integer> loadSoundIds = new ArrayList<>();

        // ambientEnabled ends up true only when requested and the cb voice switch is off.
        ambientEnabled = ambientF && !isCbVoiceDisabled;

        loadSoundIds.add(getWelcomeSoundId());

        loadSoundIds.addAll(getLanguageSoundIds());
        loadSoundIds.addAll(getMathSoundIds());
        loadSoundIds.addAll(getJigsawSoundIds());
        loadSoundIds.addAll(getColoringSoundIds());
        loadSoundIds.addAll(getEbookSetIds());
        loadSoundIds.addAll(getLearningVideoSoundIds());
        loadSoundIds.add(getEbooksSoundId());
        loadSoundIds.add(getGameClickSoundId());
        loadSoundIds.add(getRhymesSoundId());
        loadSoundIds.addAll(getAskAdultSoundIds());
        loadSounds(loadSoundIds);
    }

    private void playSound(int soundId) {
        // An unloaded clip, or the 0 that pickRandomSound gives for an empty set, maps to -1 and
        // is skipped.
        final int loadedSoundId = loadedSoundIds.get(soundId, -1);
        if (soundPool != null && loadedSoundId > 0) {
            // Plays at volume 1 on both channels with priority 1, no loop and normal rate. The new
            // stream id replaces any earlier one stored for this clip.
            playingStreamIds.put(loadedSoundId, soundPool.play(loadedSoundId, 1, 1, 1, 0, 1));
        }
    }

    public void stopAllSounds() {
        if (soundPool != null && loadedSoundIds != null) {
            final int soundCount = loadedSoundIds.size();
            // Walks every loaded clip and stops its latest stream as recorded in playingStreamIds.
            for (int i = 0; i < soundCount; ++i) {
                soundPool.stop(playingStreamIds.get(loadedSoundIds.valueAt(i)));
            }
        }
    }

    public void pauseSounds() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public void resumeSounds() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    private void loadSounds(List<Integer> soundIds) {
        final SoundPool localSoundPool = soundPool;
        if (localSoundPool == null || soundIds == null || soundIds.isEmpty()) {
            return;
        }
        for (final Integer soundId : soundIds) {
            if (soundId != null) {
                // Loading starts from the resource id with priority 1. A result of 0 or less means
                // failure, which throws while logging is enabled; otherwise the clip is skipped
                // and stays unplayable.
                final int loadedSoundId = localSoundPool.load(context, soundId, 1);
                if (loadedSoundId > 0) {
                    loadedSoundIds.put(soundId, loadedSoundId);
                } else {
                    if (ContentHelper.isLoggingEnabled()) {
                        throw new IllegalStateException("Unable to load sound to soundPool");
                    }
                }
            }
        }
    }

    private int getWelcomeSoundId() {
       return R.raw.welcome;
    }

    private int getRhymesSoundId() { return R.raw.rhymes; }

    private int getEbooksSoundId() { return R.raw.ebooks_2; }

    private int getGameClickSoundId() { return R.raw.game_click; }

    private Set<Integer> getMathSoundIds() { return mathSoundIds; }

    private Set<Integer> getLanguageSoundIds() { return languageSoundIds; }

    private Set<Integer> getColoringSoundIds() { return coloringSoundIds; }

    private Set<Integer> getJigsawSoundIds() { return jigsawSoundIds; }

    private Set<Integer> getEbookSetIds() { return ebookSoundIds; }

    private Set<Integer> getLearningVideoSoundIds() { return learningVideoSoundIds; }

    private Set<Integer> getAskAdultSoundIds() { return askAdultSoundIds; }

    /**
     * Walks the set's iteration order up to a random index and returns 0 for a null or empty set.
     * For example, a set of size 1 gives nextInt(1) = 0 and so returns its only element.
     */
    private static int pickRandomSound(Set<Integer> soundIds) {
        int selSoundId = 0;
        if (soundIds != null) {
            int setSize = soundIds.size();
            if (setSize >= 1) {
                int pickSound = new Random().nextInt(setSize);
                int i = 0;
                for (Integer s: soundIds) {
                    if (i++ == pickSound) {
                        selSoundId = s;
                        break;
                    }
                }
            }
        }
        return selSoundId;
    }

    public void playWelcome() {
        playSound(getWelcomeSoundId());
    }

    public void playAskAdultSound() {
        playSound(pickRandomSound(getAskAdultSoundIds()));
    }

    /**
     * The first call builds the instance, and later calls return the same one.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

}
