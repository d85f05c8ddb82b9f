// Stand-in for Google Maps, a renderer that is not rebuilt here (the served client needs the
// Google Play services app, so its onMapReady never comes): its ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
