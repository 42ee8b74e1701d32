/*
 * Robolectric tests of MainActivity's home screen. setUp makes every media source report 65
 * seconds and drives the activity through its full lifecycle. play() puts a started player into
 * the static PlayerActivity.mPlayer, then cycles pause/resume so the activity runs its resume
 * logic with a player active. tearDown clears that static field so one test's player cannot leak
 * into the next. The tests cover the hidden action bar, the player link's visibility, the tiles
 * that stop playback and open PlayerActivity or RecordingActivity, and the details dialog.
 */
package fenrono.mindset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // MediaInfo(65000, 0) gives any source a 65000 ms duration and no preparation delay, so
        // MediaPlayer.create can succeed under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // mPlayer is static, so without this reset a player from one test would still be there in
        // the next.
        PlayerActivity.mPlayer = null;
    }

    private void play() {
        PlayerActivity.mPlayer = MediaPlayer.create(activity, R.raw.relationship);
        PlayerActivity.mPlayer.start();
        // The link's visibility is only expected to change after this resume, not at the moment
        // start() is called.
        controller.pause().resume();
    }

    @Test
    public void opensWithBarHiddenAndLinkOnlyWhilePlaying() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.goToPlayer).getVisibility());
        play();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goToPlayer).getVisibility());
    }

    @Test
    public void presetTilesStopPlaybackAndOpenPlayerWithSong() {
        int[] tiles = {R.id.iv_love_and_relations, R.id.iv_health_wealth, R.id.iv_financial_freedam,
                R.id.iv_goale_settings, R.id.iv_positive_thinking};
        // Each tile gets a freshly started player first, so every pass of the loop checks the stop
        // from the playing state.
        for (int tile : tiles) {
            play();
            activity.findViewById(tile).performClick();
            assertFalse(PlayerActivity.mPlayer.isPlaying());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
            // The "song" extra must equal the tile's resource entry name, for example
            // "iv_health_wealth" for R.id.iv_health_wealth.
            assertEquals(activity.getResources().getResourceEntryName(tile), next.getStringExtra("song"));
        }
    }

    @Test
    public void myAffirmationsTileOpensRecordings() {
        activity.findViewById(R.id.iv_myaffirmations).performClick();
        assertEquals(RecordingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mindsetOpensDetailsAndOkClosesThem() {
        activity.findViewById(R.id.tv_mindset).performClick();
        // The details dialog is found as the latest dialog shown, since the test holds no direct
        // reference to it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goToPlayerStopsPlaybackAndHides() {
        play();
        activity.findViewById(R.id.goToPlayer).performClick();
        assertFalse(PlayerActivity.mPlayer.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.goToPlayer).getVisibility());
        // The link only stops playback and hides itself; no activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
