// Stand-in for the yayandroid ParallaxRecyclerView library: a holder whose image, named by
// getParallaxImageId, is shifted as the list scrolls.
package com.yayandroid.parallaxrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder {

    private final ParallaxImageView backgroundImage;

    public ParallaxViewHolder(View itemView) {
        super(itemView);
        backgroundImage = itemView.findViewById(getParallaxImageId());
    }

    public abstract int getParallaxImageId();

    public ParallaxImageView getBackgroundImage() {
        return backgroundImage;
    }
}
