/*
 * Home screen that routes taps through onClick, which is not registered in this class. Each preset
 * image opens PlayerActivity with a "song" extra naming that preset, the affirmations image opens
 * RecordingActivity, and the title opens an info dialog. A goToPlayer link appears only while the
 * static PlayerActivity.mPlayer is playing, which happens when the player screen was left during
 * playback. Tapping the link stops that player and hides the link.
 */
package fenrono.mindset;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    /**
     * Link to playback that is still running; its visibility is recomputed in onResume every time
     * this screen returns.
     */
    TextView goToPlayer ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        goToPlayer = findViewById(R.id.goToPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs in onResume rather than onCreate so that returning from the player,
        // which may leave its player running, updates the link.
        if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying()){
            goToPlayer.setVisibility(View.VISIBLE);
        }else{
            goToPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new dialog without a title bar on each call; its OK button dismisses it.
     */
    public void showDetails(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.details_dialog);
        Button btnOk = dialog.findViewById(R.id.btnOk) ;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle("Details");
        dialog.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_love_and_relations:
                // Each preset stops current playback before opening the player, which then
                // releases the old static player and replaces it.
                if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying())
                    PlayerActivity.mPlayer.stop();
                Intent i = new Intent(this, PlayerActivity.class);
                // The extra value must match one of the cases in PlayerActivity.onCreate, which
                // picks the audio, images and title from it.
                i.putExtra("song", "iv_love_and_relations");
                startActivity(i);
                break;
            case R.id.iv_health_wealth:
                if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying())
                    PlayerActivity.mPlayer.stop();
                Intent j = new Intent(this, PlayerActivity.class);
                j.putExtra("song", "iv_health_wealth");
                startActivity(j);
                break;
            case R.id.iv_financial_freedam:
                if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying())
                    PlayerActivity.mPlayer.stop();
                Intent k = new Intent(this, PlayerActivity.class);
                k.putExtra("song", "iv_financial_freedam");
                startActivity(k);
                break;
            case R.id.iv_goale_settings:
                if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying())
                    PlayerActivity.mPlayer.stop();
                Intent l = new Intent(this, PlayerActivity.class);
                l.putExtra("song", "iv_goale_settings");
                startActivity(l);
                break;
            case R.id.iv_positive_thinking:
                if (PlayerActivity.mPlayer != null && PlayerActivity.mPlayer.isPlaying())
                    PlayerActivity.mPlayer.stop();
                Intent m = new Intent(this, PlayerActivity.class);
                m.putExtra("song", "iv_positive_thinking");
                startActivity(m);
                break;
            case R.id.iv_myaffirmations:
                // Opens the recordings screen without touching the current player, so playback
                // continues there.
                Intent n = new Intent(this, RecordingActivity.class);
                startActivity(n);
                break;
            case R.id.tv_mindset:
                showDetails();
                break;

            case R.id.goToPlayer:
                // Stops the player but does not release it. The next PlayerActivity start that
                // carries a "song" or "path" extra releases and replaces it.
                if (PlayerActivity.mPlayer != null){
                    PlayerActivity.mPlayer.stop();
                    goToPlayer.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

    }

}
