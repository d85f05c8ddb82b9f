// Stand-in for ExoMedia's listener (the served 5.0.0 lacks the VideoView the app calls).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
