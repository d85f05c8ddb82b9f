/*
 * Binds motion items into RecyclerView rows that use the news row layout. Each row always shows
 * the item's status in upper case in the tag strip, a rounded image from portal_image, the title
 * and the full description. Tapping a row hands the item to Helper.setItemDetail with the motion
 * module key.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.neopixl.pixlui.components.textview.TextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class MotionRecyclerView extends RecyclerView.Adapter<MotionRecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity context;
    private List<Item> data;

    /**
     * Looks up the row's views once, using the tag ids gallery_tag and document_tag from the
     * shared news layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;
        private final LinearLayout gallery;
        private final LinearLayout document;
        private final TextView gallery_text;
        private final LinearLayout item;
        private final ImageView image;
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            description = v.findViewById(R.id.description);
            gallery = v.findViewById(R.id.gallery_tag);
            document = v.findViewById(R.id.document_tag);
            gallery_text = v.findViewById(R.id.gallery_text);
            item = v.findViewById(R.id.item);
            image = v.findViewById(R.id.image);
        }
        public TextView getTitle() {
            return title;
        }
        public TextView getDescription() {
            return description;
        }
        public TextView getGalleryText() {
            return gallery_text;
        }
        public LinearLayout getGallery() {
            return gallery;
        }
        public LinearLayout getItemBlock() {
            return item;
        }
        public ImageView getImage(){return image;}
    }

    public MotionRecyclerView(BaseActivity context, List<Item> data) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the same row layout as the news list.
        View view = inflater.inflate(R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Item item = data.get(position);

        // The tag is made visible on every bind, so every row shows its status. status must be
        // non-null, and toUpperCase uses the default locale.
        holder.getGallery().setVisibility(View.VISIBLE);
        holder.getGalleryText().setText(item.status.toUpperCase());

        // Without a title image a reused holder drops the old picture for the default.
        if(item.title_image) {
            // Uses portal_image rather than the ratio variant, with corners rounded by 10dp and
            // the default drawable if the load fails.
            Picasso.get().load(item.portal_image).transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image))).into(holder.getImage());
        } else Helper.loadImage(context, holder.getImage(), R.drawable.default_image);
        holder.getTitle().setText(item.title);
        // The full description is shown here, not a short one.
        holder.getDescription().setText(item.description);
        holder.getItemBlock().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Motion rows open through Helper.setItemDetail with the motion module key.
                Helper.setItemDetail("app_menu_module_motion",context, item);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the caller owns its changes.
        return data.size();
    }
}
