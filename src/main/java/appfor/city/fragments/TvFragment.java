/*
 * Sets up a TV page whose start button opens the partner's stream. The partner is first refreshed
 * from the JSON stored under "partner" in shared preferences. A YouTube link is handed to whatever
 * app handles a view intent, any other non-empty link opens TvActivity, and with no link the start
 * button is hidden. The "stream not found" view is hidden only when a link exists.
 */
package appfor.city.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.TvActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;

import com.google.gson.Gson;

public class TvFragment extends Fragment {

    private View v;
    private BaseActivity activity;

    public TvFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_tv, container, false);
        activity = (BaseActivity) getActivity();
        // With no stored JSON, the partner the activity already holds is used unchanged.
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(activity, "partner", "")))
            activity.partner = new Gson().fromJson(SharedData.getFromPrefString(activity, "partner", ""), Partner.class);
        // YouTube links open externally, other streams play in TvActivity
        if (activity.partner.tv.tv_stream_link != null && (activity.partner.tv.tv_stream_link.contains("youtu.be") || activity.partner.tv.tv_stream_link.contains("youtube"))) {
            v.findViewById(R.id.stream_not_found).setVisibility(View.GONE);
            v.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.partner.tv.tv_stream_link));
                    startActivity(intent);
                }
            });
        } else {
            if (!Helper.isStringEmpty(activity.partner.tv.tv_stream_link)) {
                v.findViewById(R.id.stream_not_found).setVisibility(View.GONE);
                v.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent carries no extras; only the screen to open is given.
                        Intent intent = new Intent(activity, TvActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // With no link, the start button goes away and the "stream not found" view stays
                // visible.
                v.findViewById(R.id.start).setVisibility(View.GONE);
            }
        }
        return v;
    }
}
