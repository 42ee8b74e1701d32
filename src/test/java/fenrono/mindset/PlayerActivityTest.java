/*
 * Robolectric tests of PlayerActivity. open() starts the activity with a preset "song" extra, and
 * one test instead passes a recording's "path" and "name". Every media source reports 65000 ms, so
 * durations, seek ranges and the time labels are fixed and can be checked exactly. The static
 * PlayerActivity.mPlayer is the shared handle the tests inspect, and it is cleared after each
 * test. The repeat count lives under "pb_time" in the "fenrono.mindset" shared preferences. The
 * tests cover the preset art and names, play/pause, seeking, the remaining-time timer, releasing
 * the player when leaving, the repeat cycle, replay on completion, the settings menu, the volume
 * bar and time formatting.
 */
package fenrono.mindset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Same preferences file the activity writes, so tests can seed and read the stored repeat
        // count directly.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fenrono.mindset", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        PlayerActivity.mPlayer = null;
    }

    private PlayerActivity open(String song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("song", song);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private int image(PlayerActivity a, int id) {
        // getCreatedFromResId reveals which drawable resource an ImageView is showing, so images
        // can be compared to R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void presetOpensWithNameArtRangeAndTotalTime() {
        PlayerActivity a = open("iv_goale_settings");
        assertEquals("Goal Setting", text(a, R.id.songName));
        assertEquals(R.drawable.bg_goal_settings, image(a, R.id.iv_song_thumb));
        assertEquals(R.drawable.bg_goal_settings, image(a, R.id.bgImage));
        // The seek bar's maximum equals the track duration in milliseconds.
        assertEquals(65000, a.seekbar.getMax());
        // 65000 ms is 1 min 5 s, shown zero-padded as "01:05".
        assertEquals("01:05", text(a, R.id.tv_duration));
    }

    @Test
    public void recordingOpensPreparedFromItsFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("path", "/data/rec.3gp").putExtra("name", "Morning");
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // A recording is loaded from its file path and left prepared but not started.
        assertEquals(DataSource.toDataSource("/data/rec.3gp"), shadowOf(PlayerActivity.mPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(PlayerActivity.mPlayer).getState());
        assertEquals("Morning", text(a, R.id.songName));
        assertEquals(R.drawable.bg_my_ffirmations, image(a, R.id.iv_song_thumb));
    }

    @Test
    public void playPauseTogglesPlaybackAndIcon() {
        PlayerActivity a = open("iv_love_and_relations");
        assertEquals(R.drawable.ic_play, image(a, R.id.playPause));
        a.playPause.performClick();
        assertTrue(PlayerActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, image(a, R.id.playPause));
        a.playPause.performClick();
        assertFalse(PlayerActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, image(a, R.id.playPause));
    }

    @Test
    public void draggingSeeksAndPlaysAndTimerShowsRemaining() {
        PlayerActivity a = open("iv_health_wealth");
        // fromUser is true, so this acts as a drag to 30500 ms, which is expected to seek and
        // start playback.
        shadowOf(a.seekbar).getOnSeekBarChangeListener().onProgressChanged(a.seekbar, 30500, true);
        assertTrue(PlayerActivity.mPlayer.isPlaying());
        // Advancing the main looper 100 ms lets the periodic progress update run at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.seekbar.getProgress() > 30500);
        // The label shows time left: 65000 - 30500 is 34500 ms, and about 34400 ms after the
        // update, which is shown as whole seconds "00:34".
        assertEquals("00:34", text(a, R.id.tv_time));
    }

    @Test
    public void leavingStopsTheTimerANewTrackReleasesTheOldPlayerAndLeavingPausedReleasesIt() {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("song", "iv_goale_settings")).setup();
        c.get().playPause.performClick();
        MediaPlayer old = PlayerActivity.mPlayer;
        // Destroying the screen while playing must stop the timer but not the music; old keeps
        // playing afterwards.
        c.pause().stop().destroy();
        // A sentinel value proves the timer no longer writes to tv_time once the activity is gone.
        c.get().tvTime.setText("left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("left", text(c.get(), R.id.tv_time));
        assertTrue(old.isPlaying());

        // Opening a new player screen must release the previous MediaPlayer, which the shadow
        // reports as END.
        c = Robolectric.buildActivity(PlayerActivity.class, c.getIntent()).setup();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        old = PlayerActivity.mPlayer;
        // This time playback was never started, and leaving while paused must release the player
        // and null the static field.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertNull(PlayerActivity.mPlayer);
    }

    @Test
    public void repeatCyclesAndResetsValuesOutsideTheCycle() {
        PlayerActivity a = open("iv_positive_thinking");
        assertEquals("0", text(a, R.id.rep_text));
        // Each tap advances the count through 0, 5, 10, 12 and back to 0, storing it under
        // "pb_time" and showing it.
        for (int expected : new int[]{5, 10, 12, 0}) {
            a.rep_text.performClick();
            assertEquals(expected, prefs.getInt("pb_time", -1));
            assertEquals(String.valueOf(expected), text(a, R.id.rep_text));
        }
        // 7 is not in the cycle, so the next tap resets the count to 0 instead of advancing it.
        prefs.edit().putInt("pb_time", 7).apply();
        a.rep_text.performClick();
        assertEquals(0, prefs.getInt("pb_time", -1));
    }

    @Test
    public void completionReplaysUntilTheCountIsUsedUp() {
        PlayerActivity a = open("iv_financial_freedam");
        // One tap sets the count to 5, so five plays in total are expected: completions 1 to 4
        // restart the track, and the fifth stops it.
        a.rep_text.performClick();
        PlayerActivity.mPlayer.start();
        for (int i = 1; i < 5; i++) {
            shadowOf(PlayerActivity.mPlayer).invokeCompletionListener();
            assertTrue(PlayerActivity.mPlayer.isPlaying());
        }
        shadowOf(PlayerActivity.mPlayer).invokeCompletionListener();
        assertFalse(PlayerActivity.mPlayer.isPlaying());

        // Three more taps go 5, 10, 12, 0; with a count of 0 the first completion stops playback.
        a.rep_text.performClick();
        a.rep_text.performClick();
        a.rep_text.performClick();
        PlayerActivity.mPlayer.start();
        shadowOf(PlayerActivity.mPlayer).invokeCompletionListener();
        assertFalse(PlayerActivity.mPlayer.isPlaying());
    }

    @Test
    public void settingsMenuChecksStoredCountAndStoresPicked() {
        // A stored count of 10 must appear as the checked menu item at position 1 when the menu
        // opens.
        prefs.edit().putInt("pb_time", 10).apply();
        PlayerActivity a = open("iv_love_and_relations");
        a.settings.performClick();
        // Idling the main looper lets the popup window attach before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is taken as the popup, and its list is found by searching the view
        // tree.
        ListView list = findList(windows.get(windows.size() - 1));
        assertTrue(((MenuItem) list.getAdapter().getItem(1)).isChecked());
        assertFalse(((MenuItem) list.getAdapter().getItem(0)).isChecked());
        // Picking position 2 must store 12.
        list.performItemClick(null, 2, 2);
        assertEquals(12, prefs.getInt("pb_time", -1));
    }

    /**
     * Depth-first search that returns the first ListView found under v, or null when there is
     * none.
     */
    private ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        PlayerActivity a = open("iv_love_and_relations");
        ((SeekBar) a.findViewById(R.id.vol_seek)).setProgress(3);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The bar's progress is applied directly as the music stream volume, so progress 3 gives
        // volume 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void formatsTimeWithAndWithoutHours() {
        PlayerActivity a = open("iv_love_and_relations");
        assertEquals("01:05", a.milliSecondsToTimer(65000));
        // 3725000 ms is 1 h 2 min 5 s; the hour is not padded, while under an hour no hour field
        // is shown.
        assertEquals("1:02:05", a.milliSecondsToTimer(3725000));
    }
}
