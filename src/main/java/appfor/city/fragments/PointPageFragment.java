/*
 * One page of a paged walk through an item's points, showing a point's title, description, image,
 * an optional audio player and an optional map, with buttons that move the enclosing pager.
 * newInstance serialises the whole item to JSON together with the page position; onCreateView
 * parses it back and takes points[position], so the position must lie within that list. One
 * MediaPlayer field is shared by setMediaPlayer, the play button, stopPlayer and the progress
 * updater. stopPlayer releases it and sets it to null, and the play button makes a new one when it
 * finds null. While audio plays, a Handler repeats the progress update each second.
 */
package appfor.city.fragments;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.views.WorkaroundMapFragment;
import appfor.city.demo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PointPageFragment extends Fragment {

    /**
     * Found by id from the container the page is inflated into, so that container must hold or be
     * a view with the id viewpager.
     */
    ViewPager viewPager;
    View layout;
    Item data;
    Item point;
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Replaced in setMediaPlayer and by the play button, and released and nulled in stopPlayer, so
     * the code that uses it checks for null first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Read after each play or pause tap, and used to convert between seek bar percent and playback
     * position.
     */
    private int mediaFileLengthInMilliseconds;
    private final Handler handler = new Handler();
    private SeekBar seekBarProgress;
    private ImageView buttonPlayPause;
    private TextView time;
    /**
     * The one pending progress tick, kept so that stopPlayer and the updater can remove it from
     * the handler.
     */
    Runnable progressUpdate;

    public static Fragment newInstance(Context context, Item data, int pos) {
        Bundle b = new Bundle();
        b.putString("myObject", new Gson().toJson(data));
        b.putInt("position", pos);
        // The bundle becomes the fragment's arguments, which the system keeps when it rebuilds the
        // page, so onCreateView reads the item from there.
        return Fragment.instantiate(context, PointPageFragment.class.getName(), b);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The partner is stored in preferences as JSON, and its colours are applied only when that
        // string is not empty.
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(getActivity(), "partner", ""))) {
            Helper.setColors(new Gson().fromJson(SharedData.getFromPrefString(getActivity(), "partner", ""), Partner.class), getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent view, no page is built and null is returned.
        if (container == null) {
            return null;
        }

        layout = inflater.inflate(R.layout.slide_point, container, false);
        String json = getArguments().getString("myObject");
        data = new Gson().fromJson(json, Item.class);
        final int position = getArguments().getInt("position");
        point = data.points.get(position);
        TextView swipe_info_text = layout.findViewById(R.id.navigation_guide_text);
        // The position is zero-based, so position 2 of a 5-point item shows "Bod 3 z 5".
        swipe_info_text.setText("Bod " + (position + 1) + " z " + data.points.size());

        TextView title = layout.findViewById(R.id.title);
        title.setText(point.title);

        /* Зареждаме описанието на точката */
        WebView webView = layout.findViewById(R.id.webview);
        Helper.setDescription(point.description, getActivity(), webView);


        viewPager = container.findViewById(R.id.viewpager);
        layout.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRight(position);
            }
        });
        // The partner colours must be stored as valid colour strings; an empty or unparsable value
        // makes parseColor throw. Without a stored partner the layout's colours stay.
        Partner tempPartner = new Gson().fromJson(SharedData.getFromPrefString(getActivity(), "partner", ""), Partner.class);

        if (tempPartner != null) {
            layout.findViewById(R.id.tag_info).setBackgroundColor(Color.parseColor(tempPartner.partner_subalternative_color));
            layout.findViewById(R.id.bg_middle_block).setBackgroundColor(Color.parseColor(tempPartner.partner_primary_color));

            layout.findViewById(R.id.prev).setBackgroundColor(Color.parseColor(tempPartner.partner_primary_color_dark));
            layout.findViewById(R.id.next).setBackgroundColor(Color.parseColor(tempPartner.partner_primary_color_dark));
            layout.findViewById(R.id.nextPoint).setBackgroundColor(Color.parseColor(tempPartner.partner_subalternative_color));
        }


        layout.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLeft(position);
            }
        });

        // The first page hides the back button. The last page hides both forward buttons, and only
        // pages before the last get a nextPoint listener.
        if (position == 0)
            layout.findViewById(R.id.prev).setVisibility(View.GONE);

        if (position == (data.points.size() - 1)) {
            layout.findViewById(R.id.nextPoint).setVisibility(View.GONE);
            layout.findViewById(R.id.next).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.nextPoint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeRight(position);
                }
            });
        }

        ImageView title_image = layout.findViewById(R.id.title_image);

        // When the point has a title image, it is loaded from the server by the point's id;
        // otherwise the bundled default image is shown.
        if (point.title_image)
            Helper.loadImage(getActivity(), title_image, "https://app.backend.example/data/point/" + point.id + "/big.jpg");
        else
            Helper.loadImage(getActivity(), title_image, R.drawable.default_image);


        // The player is set up only when the point has an audio path and the device is online;
        // otherwise the media views stay as inflated.
        if (!Helper.isStringEmpty(point.audio) && AppStatus.getInstance(getContext()).isOnline()) {
            setMediaPlayer(layout, point);
        }

        if (AppStatus.getInstance(getContext()).isOnline()) {
            if (point.getLatitude() != null) {
                // The map is a child fragment declared in the layout under the id map and must be
                // a WorkaroundMapFragment for this cast.
                mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        if (googleMap != null) {
                            mMap = googleMap;
                            mMap.addMarker(
                                    new MarkerOptions()
                                            .position(new LatLng(point.getLatitude(), point.getLongitude()))
                                            .title(point.title)).showInfoWindow();

                            // The camera centres on the point at zoom level 15.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(), point.getLongitude()), 15));

                            final ScrollView mScrollView = layout.findViewById(R.id.screen);
                            WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                            // Touching the map stops the surrounding ScrollView from taking the
                            // gesture, so the map can be panned inside the scrolling page.
                            mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                                @Override
                                public void onTouch() {
                                    mScrollView.requestDisallowInterceptTouchEvent(true);
                                }
                            });
                        }
                    }
                });
            } else {
                /* Ако няма зададени координати на точка, махаме полето с картата */
                layout.findViewById(R.id.map).setVisibility(View.GONE);
            }
        } else {
            layout.findViewById(R.id.map).setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Any audio is stopped before the page changes, so this point's sound does not continue on the
     * next page. The buttons that call this are hidden on the last page.
     */
    public void swipeRight(int position) {
        if (position < data.points.size()) {
            if (mediaPlayer != null) {
                stopPlayer();
            }
            viewPager.setCurrentItem(position + 1);
        }
    }

    /**
     * The same as swipeRight, but toward the previous page; on the first page nothing happens.
     */
    public void swipeLeft(int position) {
        if (position > 0) {
            if (mediaPlayer != null) {
                stopPlayer();
            }
            viewPager.setCurrentItem(position - 1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the pager reports that this page is no longer shown to the user, its audio stops.
        // isVisible skips calls made before the view is attached.
        if (isVisible() && !isVisibleToUser && mediaPlayer != null) {
            stopPlayer();
        }
    }

    /**
     * Shows the media block and builds the seek bar, play button and time label handlers. The
     * player kept at the end is the one made last here, with the buffering and completion
     * listeners set below.
     */
    public void setMediaPlayer(View layout, Item point) {
        layout.findViewById(R.id.media).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.nomedia).setVisibility(View.GONE);

        Log.i("APC", "Start set media player");
        mediaPlayer = new MediaPlayer();
        seekBarProgress = layout.findViewById(R.id.seekbar);
        buttonPlayPause = layout.findViewById(R.id.control_button);
        time = layout.findViewById(R.id.total_time);

        // The seek bar works in percent. For example, with a 200000 ms track and progress 50, the
        // seek target is (200000 / 100) * 50 = 100000 ms.
        seekBarProgress.setMax(99);
        seekBarProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Seeking happens only while playing. Returning false lets the SeekBar handle the
                // touch itself and move its thumb.
                if (v.getId() == R.id.seekbar) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        SeekBar seekBar = (SeekBar) v;
                        int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
                        mediaPlayer.seekTo(playPositionInMillisecconds);
                    }
                }
                return false;
            }
        });

        buttonPlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player may have been released and nulled by stopPlayer, so a new one is made
                // before use, with the same listeners as the first.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> seekBarProgress.setSecondaryProgress(percent));
                    mediaPlayer.setOnCompletionListener(mp -> buttonPlayPause.setImageResource(R.drawable.play));
                }
                /** ImageButton onClick event handler. Method which start/pause mediaplayer playing */
                if (!mediaPlayer.isPlaying()) {
                    try {
                        // The source is the server address joined with the point's audio path, and
                        // prepare loads it synchronously before start.
                        mediaPlayer.setDataSource("https://app.backend.example/" + point.audio);
                        mediaPlayer.prepare(); // you must call this method after setup the datasource in setDataSource method. After calling prepare() the instance of MediaPlayer starts load data from URL to internal buffer.
                    } catch (IOException e) {
                        // The track could not be loaded: the player is released and stays stopped.
                        e.printStackTrace();
                        stopPlayer();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A paused player already holds its source, so setting it again throws above
                    // and start resumes it.
                    mediaPlayer.start();
                    // Changing button image to pause button
                    buttonPlayPause.setImageResource(R.drawable.stop);

                } else {
                    mediaPlayer.pause();
                    buttonPlayPause.setImageResource(R.drawable.play);
                }

                // The duration is read again after each tap, so the seek arithmetic uses the
                // current track.
                mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL

                // Each tap restarts the progress loop, which keeps itself going only while the
                // player plays.
                primarySeekBarProgressUpdater();
            }
        });

        // The player made above is released for this one, which gets the listeners below.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                seekBarProgress.setSecondaryProgress(percent);

            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                buttonPlayPause.setImageResource(R.drawable.play);
            }
        });
    }

    /**
     * Resets the button to play, releases the player and nulls it, then removes the pending tick
     * so it does not run against the released player.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            if(buttonPlayPause != null)
                buttonPlayPause.setImageResource(R.drawable.play);
            mediaPlayer.release();
            mediaPlayer = null;
            handler.removeCallbacks(progressUpdate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The player is released when the fragment is destroyed, so no audio outlives the page.
        if (mediaPlayer != null) {
            stopPlayer();
        }
        super.onDestroy();
    }

    /**
     * Method which updates the SeekBar primary progress by current song playing position
     */
    private void primarySeekBarProgressUpdater() {

        // For example, 30000 ms played of a 120000 ms track gives 0.25 * 100 = 25.
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        int duration = mediaPlayer.getDuration();

        // Minutes, then leftover seconds. For example, 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, shown as "02:05", and the label reads like "00:30 / 02:05".
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

        String hms2 = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition())));

        time.setText(hms2 + " / " + hms);

        // The update repeats every 1000 ms only while playing. After a pause or the end of the
        // track the loop stops until the next tap.
        if (mediaPlayer.isPlaying()) {
            // One tick pending at a time, so stopPlayer cancels the only one.
            handler.removeCallbacks(progressUpdate);
            progressUpdate = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(progressUpdate, 1000);
        }
    }
}
