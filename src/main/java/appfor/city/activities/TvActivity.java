/*
 * Plays the partner's TV stream. It rebuilds the partner from the cached "partner" JSON. Then it
 * closes with a toast if the link is empty, hands YouTube links to another app through
 * ACTION_VIEW, or plays any other link in the in-app VideoView.
 */
package appfor.city.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.gson.Gson;

public class TvActivity extends AppCompatActivity {

    private VideoView videoView;
    /**
     * Replaced by the cached partner whenever the "partner" preference is non-empty.
     */
    Partner partner = new Partner();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        if(!Helper.isStringEmpty(SharedData.getFromPrefString(this,"partner", ""))){

            //get data as json from pref
            partner = new Gson().fromJson(SharedData.getFromPrefString(this,"partner", ""), Partner.class);
        }

        // An empty stream link shows a short toast and closes the screen.
        if(Helper.isStringEmpty(partner.tv.tv_stream_link)){
            Toast.makeText(getApplicationContext(),"Stream nie je aktívny",Toast.LENGTH_SHORT).show();
            finish();
        }
        else if(partner.tv.tv_stream_link.contains("youtu.be") || partner.tv.tv_stream_link.contains("youtube")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(partner.tv.tv_stream_link));
            startActivity(intent);
        }
        else{
            setupVideoView();
        }
    }

    private void setupVideoView() {
        videoView = findViewById(R.id.video_view);
        // The listener is set before the URI, so playback starts only once preparation completes.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(partner.tv.tv_stream_link));
    }


}
