// Stand-in for Google Maps, a renderer that is not rebuilt here (the served client needs the
// Google Play services app, so its onMapReady never comes): a plain view whose
// getMapAsync hands back one GoogleMap that keeps what is put on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFCFE3C8);
        return view;
    }

    /**
     * Answers at once; Google Maps answers later.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
