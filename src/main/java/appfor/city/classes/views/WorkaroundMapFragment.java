/*
 * Wraps the map view that SupportMapFragment builds in a FrameLayout that sees each touch first.
 * On each down or move event it calls the registered listener, then passes the event on unchanged.
 * With no listener set, touches only pass through to the map.
 */
package appfor.city.classes.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports when the map is touched, so a scroll view around it can let the
 * map have the gesture.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    /**
     * Null until setListener is called; the wrapper checks for null on each event.
     */
    private OnTouchListener listener;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper becomes the fragment's root view, so its dispatchTouchEvent runs before the
        // map handles anything.
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(map);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Up and cancel events never reach the listener, so it hears only the start and
            // movement of a gesture.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null) {
                listener.onTouch();
            }
            // The event is always forwarded and its result returned, so the map still handles
            // every gesture.
            return super.dispatchTouchEvent(event);
        }
    }
}
