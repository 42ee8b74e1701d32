/*
 * Robolectric tests of RecordingActivity, using the real DBHelper. setUp makes media sources
 * report 65 seconds, grants RECORD_AUDIO and takes the helper singleton. Tests seed rows through
 * it before opening the screen. tearDown closes the helper and nulls its private static instance
 * by reflection, so the next test's getInstance builds a new helper. row() asks the adapter for
 * the view at a position, and delete() taps a row's delete icon, then the chosen dialog button,
 * then runs posted main-thread work. The tests cover listing, recording, refusals, opening the
 * player and deletion.
 */
package fenrono.mindset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import utills.DBHelper;
import utills.RecordingModel;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {
    private DBHelper db;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The same singleton the activity uses, so rows added here are what the activity loads in
        // onCreate.
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        PlayerActivity.mPlayer = null;
        db.close();
        // instance is private and static, so reflection is the only way to reset it between tests.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private RecordingActivity open() {
        return Robolectric.buildActivity(RecordingActivity.class).setup().get();
    }

    private View row(RecordingActivity a, int position) {
        ListView list = a.findViewById(R.id.lv_recordings);
        // Passing null as convertView makes the adapter build a new row instead of recycling one.
        return list.getAdapter().getView(position, null, list);
    }

    private void delete(RecordingActivity a, int which) {
        row(a, 0).findViewById(R.id.deleteItem).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs any work the dialog's click posted to the main thread before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSavedRecordingsOrSaysThereAreNone() {
        // With no rows, the empty-list message must be visible.
        assertEquals(View.VISIBLE, open().tvEmpty.getVisibility());
        db.addRecording("Morning", "/data/a.3gp");
        db.addRecording("Evening", "/data/b.3gp");
        RecordingActivity a = open();
        assertEquals(View.GONE, a.tvEmpty.getVisibility());
        assertEquals(2, a.adapter.getCount());
        View second = row(a, 1);
        // Rows come back in id order, so the second insert appears at position 1.
        assertEquals("Evening", ((TextView) second.findViewById(R.id.rec_name)).getText().toString());
        assertEquals(R.drawable.bg_my_ffirmations, shadowOf(((android.widget.ImageView)
                second.findViewById(R.id.rec_thumb)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordsANamedAffirmationAndListsIt() {
        RecordingActivity a = open();
        a.etName.setText("Morning");
        a.btnRecord.performClick();
        // The first tap must leave the recorder in the recording state and relabel the button.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(a.recorder).getState());
        assertEquals("Stop", a.btnRecord.getText().toString());
        a.btnRecord.performClick();
        assertNull(a.recorder);
        RecordingModel saved = db.getRecordings().get(0);
        assertEquals("Morning", saved.getRecName());
        // The saved path must lie under the app's private files directory.
        assertTrue(saved.getPath().startsWith(a.getFilesDir().getPath()));
        assertEquals(1, a.adapter.getCount());
        assertEquals(View.GONE, a.tvEmpty.getVisibility());
    }

    @Test
    public void refusesEmptyNameAndAsksForMissingPermission() {
        RecordingActivity a = open();
        a.btnRecord.performClick();
        assertEquals("Enter a name first", ShadowToast.getTextOfLatestToast());
        assertNull(a.recorder);

        // With the name check passed but permission denied, no recorder may be created and
        // RECORD_AUDIO must be requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        a.etName.setText("Morning");
        a.btnRecord.performClick();
        assertNull(a.recorder);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tappingRecordingStopsPlaybackAndOpensPlayer() {
        db.addRecording("Morning", "/data/a.3gp");
        RecordingActivity a = open();
        // A started player stands in for playback that tapping a row must stop before
        // PlayerActivity opens.
        PlayerActivity.mPlayer = MediaPlayer.create(a, R.raw.relationship);
        PlayerActivity.mPlayer.start();
        row(a, 0).performClick();
        assertFalse(PlayerActivity.mPlayer.isPlaying());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // The row's path and name travel to PlayerActivity as the "path" and "name" extras.
        assertEquals("/data/a.3gp", next.getStringExtra("path"));
        assertEquals("Morning", next.getStringExtra("name"));
    }

    @Test
    public void yesDeletesRecordingFromDatabaseAndList() {
        db.addRecording("Morning", "/data/a.3gp");
        RecordingActivity a = open();
        // Confirming must remove the row from both the database and the adapter, and then the
        // empty message must show.
        delete(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getRecordings().isEmpty());
        assertEquals(0, a.adapter.getCount());
        assertEquals(View.VISIBLE, a.tvEmpty.getVisibility());
    }

    @Test
    public void keepsRowWhenDeleteFailsOrIsDeclined() {
        db.addRecording("Morning", "/data/a.3gp");
        RecordingActivity a = open();
        // Declining must leave both the database row and the list row in place.
        delete(a, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db.getRecordings().size());
        assertEquals(1, a.adapter.getCount());

        // Removing the row from the database behind the activity makes DBHelper.delete return
        // false on confirm. That must show the error toast and keep the list row.
        db.delete(a.recordings.get(0).getId());
        delete(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Something went wrong try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.adapter.getCount());
    }
}
