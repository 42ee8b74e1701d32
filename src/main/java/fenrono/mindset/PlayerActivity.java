/*
 * Plays one audio track, either a bundled preset chosen by the "song" extra or a file given by the
 * "path" extra, and shows progress, remaining time, a volume bar and a repeat count. The
 * MediaPlayer sits in a static field so that other screens can test and stop it, and so it can
 * outlive this activity while playing. onCreate releases any earlier player when a new track is
 * requested, builds the new one and calls initSeekbar, which starts a 100 ms UpdateSongTime loop
 * on myHandler. The repeat count is stored in shared preferences under "pb_time" and mirrored in
 * repeteTimes, which the completion listener counts down.
 */
package fenrono.mindset;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

public class PlayerActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener {
    /**
     * Shared with MainActivity and RecordingAdapter; it is null before any track is loaded and
     * after onDestroy releases a paused player.
     */
    public static MediaPlayer mPlayer;
    public SeekBar seekbar;
    public ImageView playPause, iv_song_thumb, settings, bgImage;
    public TextView tvDuration, tvTime, tvName, rep_text;
    public Handler myHandler;
    public String sngNam, path;
    SharedPreferences prefs;
    /**
     * Plays still left for the current track; it is decremented at each completion and reset
     * whenever the stored count changes.
     */
    int repeteTimes;
    String songName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // While this screen is shown, the hardware volume keys adjust the music stream, the same
        // stream the volume bar controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_player);
        prefs = getSharedPreferences(
                "fenrono.mindset", Context.MODE_PRIVATE);
        // The repeat count is read once here. The repeat control and the settings menu resync it.
        repeteTimes = prefs.getInt("pb_time", 0);
        // "song" comes from MainActivity, and "path" and "name" come from RecordingAdapter; any
        // missing extra stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            songName = extras.getString("song");
            path = extras.getString("path");
            sngNam = extras.getString("name");

        }

        // initControls looks up its own volume bar, so it can run before the other views are
        // found.
        initControls();
        seekbar = findViewById(R.id.seekbar);
        tvDuration = findViewById(R.id.tv_duration);
        tvTime = findViewById(R.id.tv_time);
        tvName = findViewById(R.id.songName);
        rep_text = findViewById(R.id.rep_text);
        playPause = findViewById(R.id.playPause);
        settings = findViewById(R.id.settings);
        iv_song_thumb = findViewById(R.id.iv_song_thumb);
        bgImage = findViewById(R.id.bgImage);

        myHandler = new Handler();
        rep_text.setText(prefs.getInt("pb_time", 0) + "");
        // Nothing is started here; playback begins only from the play button or a user seek.
        playPause.setImageResource(R.drawable.ic_play);
        // "song" takes precedence over "path". If neither extra is present, mPlayer keeps whatever
        // instance it held before; otherwise that instance is released before it is replaced.
        if (mPlayer != null && (songName != null || path != null)) {
            // Releasing before replacing stops the old track and frees its resources. If songName
            // then matches no case, mPlayer stays null.
            mPlayer.release();
            mPlayer = null;
        }
        if (songName != null) {
            switch (songName) {
                case "iv_love_and_relations":

                    // MediaPlayer.create returns an already prepared player, so unlike the path
                    // branch no prepare call is needed.
                    mPlayer = MediaPlayer.create(this, R.raw.relationship);
                    iv_song_thumb.setImageResource(R.drawable.bg_love_and_relationships);
                    bgImage.setImageResource(R.drawable.bg_love_and_relationships);
                    tvName.setText("Love and Relationship");

                    break;
                case "iv_health_wealth":
                    mPlayer = MediaPlayer.create(this, R.raw.health_and_wellness);
                    iv_song_thumb.setImageResource(R.drawable.bg_health_and_wellness);
                    bgImage.setImageResource(R.drawable.bg_health_and_wellness);
                    tvName.setText("Health and Wellness");


                    break;

                case "iv_financial_freedam":
                    mPlayer = MediaPlayer.create(this, R.raw.financial_freedom);
                    iv_song_thumb.setImageResource(R.drawable.bg_financial_freedom);
                    bgImage.setImageResource(R.drawable.bg_financial_freedom);
                    tvName.setText("Financial Freedom");
                    break;
                case "iv_goale_settings":
                    mPlayer = MediaPlayer.create(this, R.raw.goal_setting);
                    iv_song_thumb.setImageResource(R.drawable.bg_goal_settings);
                    bgImage.setImageResource(R.drawable.bg_goal_settings);
                    tvName.setText("Goal Setting");
                    break;
                case "iv_positive_thinking":
                    mPlayer = MediaPlayer.create(this, R.raw.positive_thinking);
                    iv_song_thumb.setImageResource(R.drawable.bg_positive_thinking);
                    bgImage.setImageResource(R.drawable.bg_positive_thinking);
                    tvName.setText("Positive Thinking");
                    break;
                default:

                    break;
            }
            initSeekbar();
        } else if (path != null) {
            tvName.setText(sngNam);
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(path);
                // A player built from a data source must be prepared before its duration can be
                // read in initSeekbar.
                mPlayer.prepare();

            } catch (IOException e) {
                // If setDataSource or prepare throws, the stack trace is printed and execution
                // goes on to initSeekbar with that player.
                e.printStackTrace();
            }
            iv_song_thumb.setImageResource(R.drawable.bg_my_ffirmations);
            bgImage.setImageResource(R.drawable.bg_my_ffirmations);

            initSeekbar();
        }


        // Skipped when no player exists, for example when the screen is opened with neither extra
        // and no earlier player.
        if (mPlayer != null) {
            // Replays the track until the chosen repeat count is used up
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // With a count of 5, completions leave 4, 3, 2 and 1 and restart each time,
                    // and the fifth completion leaves 0 and stops, so the track plays five times
                    // in all. A count of 0 goes to -1 and gives a single play.
                    repeteTimes = repeteTimes - 1;
                    if (repeteTimes > 0) {
                        mPlayer.start();
                    }
                }
            });
        }
    }


    /**
     * Sets the bar's range to the track length in milliseconds, so each progress value is a
     * playback position. Requires mPlayer to be non-null.
     */
    public void initSeekbar() {
        int mediaMax = mPlayer.getDuration();
        seekbar.setMax(mediaMax);
        seekbar.setProgress(0);
        // The first tick comes after 100 ms, and UpdateSongTime then reposts itself.
        myHandler.postDelayed(UpdateSongTime, 100);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by UpdateSongTime, so only a
                // user drag seeks; a drag also starts playback.
                if (mPlayer != null && fromUser) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.seekTo(progress);
                            mPlayer.start();
                            playPause.setImageResource(R.drawable.ic_pause);
                            seekbar.setProgress(progress);
                        }
                    });

                }

            }
        });

        // Total length is written once here, while tvTime shows the remaining time through the
        // update loop.
        tvDuration.setText(milliSecondsToTimer(mPlayer.getDuration()));
    }

    /**
     * Every 100 ms writes the remaining time and the position; for example, a duration of 90000
     * and a position of 30000 show 01:00. It reposts only while mPlayer is non-null, so the loop
     * ends once the player is gone, and onDestroy also removes pending posts.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            PlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mPlayer != null) {
                            int position = mPlayer.getCurrentPosition();
                            int remaining = mPlayer.getDuration() - mPlayer.getCurrentPosition();

                            tvTime.setText(milliSecondsToTimer(remaining));

                            seekbar.setProgress(position);
                            myHandler.postDelayed(this, 100);
                        }
                    } catch (Exception e) {

                    }
                }
            });

        }

    };

    /**
     * Play/pause reads isPlaying to choose between pausing and starting, and sets the matching
     * icon.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playPause:
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        playPause.setImageResource(R.drawable.ic_play);
                    } else {
                        mPlayer.start();
                        playPause.setImageResource(R.drawable.ic_pause);
                    }
                }
                break;
            case R.id.settings:
                show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress updates. A paused player is released; a playing one keeps playing
        // for the home screen's player link.
        myHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    // Cycles the repeat count 0 -> 5 -> 10 -> 12 -> 0
    public void repete(View v) {
        if (prefs.getInt("pb_time", 0) == 0) {
            prefs.edit().putInt("pb_time", 5).apply();
            rep_text.setText(prefs.getInt("pb_time", 0) + "");
        } else if (prefs.getInt("pb_time", 0) == 5) {
            prefs.edit().putInt("pb_time", 10).apply();
            rep_text.setText(prefs.getInt("pb_time", 0) + "");
        } else if (prefs.getInt("pb_time", 0) == 10) {
            prefs.edit().putInt("pb_time", 12).apply();
            rep_text.setText(prefs.getInt("pb_time", 0) + "");
        } else if (prefs.getInt("pb_time", 0) == 12) {
            prefs.edit().putInt("pb_time", 0).apply();
            rep_text.setText(prefs.getInt("pb_time", 0) + "");
        } else {
            prefs.edit().putInt("pb_time", 0).apply();
            rep_text.setText(prefs.getInt("pb_time", 0) + "");
        }

        // Resyncing means the new count applies to the remaining completions of the track already
        // loaded.
        repeteTimes = prefs.getInt("pb_time", 0);

    }


    public void show() {
        PopupMenu popup = new PopupMenu(PlayerActivity.this, settings);
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
        // Only 5, 10 or 12 mark a menu item as checked; with 0, nothing is checked.
        int toCheck = prefs.getInt("pb_time", 0);
        switch (toCheck) {
            case 5:
                popup.getMenu().findItem(R.id.five).setChecked(true);
                break;

            case 10:
                popup.getMenu().findItem(R.id.ten).setChecked(true);
                break;

            case 12:
                popup.getMenu().findItem(R.id.twelve).setChecked(true);
                break;

        }
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.five) {
                    // Like repete, the shown count and the live countdown follow the stored one.
                    prefs.edit().putInt("pb_time", 5).apply();
                    rep_text.setText("5");
                    repeteTimes = 5;
                    return true;
                } else if (id == R.id.ten) {
                    prefs.edit().putInt("pb_time", 10).apply();
                    rep_text.setText("10");
                    repeteTimes = 10;
                    return true;
                } else if (id == R.id.twelve) {
                    prefs.edit().putInt("pb_time", 12).apply();
                    rep_text.setText("12");
                    repeteTimes = 12;
                    return true;
                }
                return onMenuItemClick(item);
            }
        });
        popup.show();
    }


    /**
     * Formats milliseconds as [h:]mm:ss, with hours shown only when at least one and not
     * zero-padded. For example, 3725000 gives 1:02:05 and 65000 gives 01:05.
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        String minuteString = "";
        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }
        finalTimerString = finalTimerString + minuteString + ":" + secondsString;

        return finalTimerString;
    }

    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;

    /**
     * Binds the volume bar to the music stream: its range is the stream's maximum and it starts at
     * the current level. Moving it sets the level with flags 0, so no system volume panel appears;
     * any failure here is only printed.
     */
    private void initControls() {
        try {
            volumeSeekbar = findViewById(R.id.vol_seek);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Only logs the new value.
        Log.i("value is", "" + newVal);
    }


}
