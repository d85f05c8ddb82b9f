/*
 * Shows a news list in which the first item gets a larger layout. getItemViewType marks position 0
 * as type 1 and every other position as type 2, and onCreateViewHolder inflates a layout per type.
 * RecyclerView reuses holders only within the same type. Each bind fills the tags through
 * Item.setTags, loads the image, sets the title and a short description that stays hidden for the
 * first item. Tapping a row hands the item to Helper.setItemDetail with the news module key.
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

public class NewsRecyclerView extends RecyclerView.Adapter<NewsRecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity context;
    private List<Item> data;

    /**
     * Both layouts must contain every id looked up here, because one holder class serves both view
     * types.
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
        public LinearLayout getDocument() {
            return document;
        }
        public LinearLayout getItemBlock() {
            return item;
        }
        public ImageView getImage(){return image;}
    }

    public NewsRecyclerView(BaseActivity context, List<Item> data) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    /**
     * For positions 0, 1 and 2 this returns 1, 2 and 2. Only the top row gets the larger layout.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0) return 1;
        return 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 inflates the first-item layout and every other type inflates the normal row.
        View view = inflater.inflate(viewType==1 ? R.layout.item_news_first : R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Item item = data.get(position);

        // Item.setTags decides what the gallery and document tags show for the news module.
        item.setTags(holder.getGallery(),holder.getGalleryText(),holder.getDocument(),"app_menu_module_news",context);

        // Without a title image a reused holder drops the earlier item's picture for the default.
        if(item.title_image) {
            // Loads portal_image_ratio with 10dp rounded corners, and the default drawable if the
            // load fails.
            Picasso.get().load(item.portal_image_ratio).transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image))).into(holder.getImage());
        } else Helper.loadImage(context, holder.getImage(), R.drawable.default_image);
        holder.getTitle().setText(item.title);
        holder.getDescription().setText(item.short_description);
        // The visibility is set both ways on every bind, so a holder never keeps the state from
        // the position it showed before.
        holder.getDescription().setVisibility(position==0 ? View.GONE :  View.VISIBLE);
        holder.getItemBlock().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // News rows open through Helper.setItemDetail with the news module key.
                Helper.setItemDetail("app_menu_module_news",context, item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
