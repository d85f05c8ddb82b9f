/*
 * Shows one gallery image as a full page in a zoomable view. newInstance turns a Gallery into JSON
 * stored under "myObject" in the fragment arguments. onCreateView parses that JSON back and loads
 * the gallery's large image, and the title block is hidden on every page.
 */
package appfor.city.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import appfor.city.classes.Helper;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.views.ZoomableImageView;
import appfor.city.demo.R;

import com.google.gson.Gson;

public class GalleryPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ak je container null, tak nic nevraciame
        if (container == null) {
            // Without a parent there is nothing to attach to, so no view is created.
            return null;
        }

        // inflate xml reource
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.item_gallery, container, false);

        // ziskaj objekt
        String json = this.getArguments().getString("myObject");
        // Reverses newInstance: the JSON under "myObject" is turned back into a Gallery.
        Gson gson = new Gson();
        Gallery gallery = gson.fromJson(json, Gallery.class);

        // vieww
        ZoomableImageView image = rootView.findViewById(R.id.gallery_image);
        LinearLayout title_block = rootView.findViewById(R.id.gallery_title_block);

        // load image
        Helper.loadImage(getActivity(), image, gallery.large);
        // The title block is hidden on every page, whatever the gallery contains.
        title_block.setVisibility(View.GONE);

        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static Fragment newInstance(Context context, Gallery gallery) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(gallery);
        args.putString("myObject", json);
        // Fragment.instantiate attaches the arguments, so the page can be rebuilt from them when
        // the system recreates it.
        return Fragment.instantiate(context, GalleryPageFragment.class.getName(), args);
    }

}
