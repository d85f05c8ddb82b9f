// Stand-in for ExoMedia's VideoView (the served 5.0.0 has no setVideoURI): the platform's
// VideoView, with ExoMedia's prepared listener.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(player -> listener.onPrepared());
    }
}
