// Stand-in for the yayandroid ParallaxRecyclerView library: an image moved against the scroll by
// its row's distance from the list's middle, divided by the parallax ratio.
package com.yayandroid.parallaxrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ParallaxImageView extends AppCompatImageView {

    private float parallaxRatio = 1f;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxRatio(float parallaxRatio) {
        this.parallaxRatio = parallaxRatio;
    }

    /** A reused row starts unshifted. */
    public void reuse() {
        setTranslationY(0);
    }

    void doTranslate(View list) {
        View row = (View) getParent();
        while (row.getParent() != list) row = (View) row.getParent();
        float offset = row.getTop() + row.getHeight() / 2f - list.getHeight() / 2f;
        setTranslationY(-offset / parallaxRatio / 4f);
    }
}
