/*
 * Records named audio clips into app-private storage and lists the saved ones. onCreate loads
 * every row from DBHelper into the recordings list. That same list is handed to the adapter, so
 * later refreshes clear and refill it rather than replace it. The record button toggles on whether
 * recorder is null. The first tap starts a MediaRecorder, and the second stops it, saves the name
 * and path, and reloads the list. dataChanged shows the empty-list message whenever the shared
 * list has no rows; the activity is also passed to the adapter as its DeleteListener.
 */
package fenrono.mindset;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import adapters.RecordingAdapter;
import utills.DBHelper;
import utills.DeleteListener;
import utills.RecordingModel;

/**
 * Records named affirmations and lists the saved ones.
 */
public class RecordingActivity extends AppCompatActivity implements DeleteListener {
    EditText etName;
    Button btnRecord;
    TextView tvEmpty;
    /**
     * Shared with the adapter by reference; it must be mutated in place (clear plus addAll) so the
     * adapter keeps seeing the current rows.
     */
    ArrayList<RecordingModel> recordings;
    RecordingAdapter adapter;
    /**
     * Non-null exactly while a recording is running, and onClick uses it as the start/stop mode
     * flag.
     */
    MediaRecorder recorder;
    /**
     * Both are fixed on the start tap and read on the stop tap, so the saved row keeps the name
     * typed at start even if the field changed meanwhile.
     */
    String recName, recPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_recording);
        etName = findViewById(R.id.et_rec_name);
        btnRecord = findViewById(R.id.btnRecord);
        tvEmpty = findViewById(R.id.tv_empty);
        recordings = DBHelper.getInstance(this).getRecordings();
        adapter = new RecordingAdapter(this, recordings, this);
        ((ListView) findViewById(R.id.lv_recordings)).setAdapter(adapter);
        dataChanged();
    }

    /**
     * The record button: starts recording under the typed name, or stops and saves the one running.
     */
    public void onClick(View v) {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            btnRecord.setText("Record");
            // Inserted only after stop and release, so the row is written once the recorder has
            // finished with the file.
            DBHelper.getInstance(this).addRecording(recName, recPath);
            recordings.clear();
            // Reloaded from the database rather than appended locally, so the new row carries its
            // generated id and the list stays in id order.
            recordings.addAll(DBHelper.getInstance(this).getRecordings());
            adapter.notifyDataSetChanged();
            dataChanged();
            return;
        }
        recName = etName.getText().toString().trim();
        if (recName.isEmpty()) {
            Toast.makeText(this, "Enter a name first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; this tap ends here without recording, so the user has to tap again
            // after granting.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // A millisecond timestamp names the file, so each new recording gets its own file under
        // getFilesDir().
        recPath = new File(getFilesDir(), System.currentTimeMillis() + ".3gp").getPath();
        recorder = new MediaRecorder();
        // Source, then format, then encoder, then output file: MediaRecorder requires this order
        // before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recPath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Leaving recorder null keeps the button in start mode, so the next tap tries again
            // instead of calling stop.
            recorder = null;
            return;
        }
        recorder.start();
        btnRecord.setText("Stop");
    }

    @Override
    public void dataChanged() {
        tvEmpty.setVisibility(recordings.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
