/*
 * Shows an item's gallery pictures as a grid of thumbnails. Tapping any thumbnail opens
 * GalleryDetailActivity with the whole parent item serialized to JSON by Gson, plus the tapped
 * position under "defaultPosition".
 */
package appfor.city.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import appfor.city.activities.GalleryDetailActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GridGalleryAdapter extends BaseAdapter {


    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Gallery> items = new ArrayList<>();
    private Context mContext;
    /**
     * The parent item that is serialized on tap. It is separate from the per-row Gallery entry
     * that getView names item.
     */
    private Item item=new Item();
    public GridGalleryAdapter(List<Gallery> items,Item item,Context mContext) {

        this.mContext = mContext;
        this.items = items;
        this.item=item;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Gallery getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        final Gallery item = getItem(position);

        if(view == null) {
            holder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(mContext);
            view = vi.inflate(R.layout.item_gallery_col,viewGroup,false);

            holder.image= view.findViewById(R.id.image);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is set again on every bind, so the captured position matches the row it now
        // shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, GalleryDetailActivity.class);
                // the whole parent item is passed, not the single gallery entry
                intent.putExtra("Object", new Gson().toJson(GridGalleryAdapter.this.item));
                intent.putExtra("defaultPosition", position);
                mContext.startActivity(intent);
            }
        });

        // Loads the small picture URL into the thumbnail through Helper.loadImage, passing 400 and
        // 400.
        Helper.loadImage(this.mContext,holder.image,item.small,400,400);

        return view;
    }
    private static class ViewHolder {
        ImageView image;
    }
}
