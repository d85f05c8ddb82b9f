/*
 * Binds event items into rows of a RecyclerView, each showing a rounded image, a title and a date.
 * The holder looks the views up once, and onBindViewHolder refills them for each position. Tapping
 * a row hands the item to Helper.setItemDetail with the event module key.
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

public class EventRecyclerView extends RecyclerView.Adapter<EventRecyclerView.ViewHolder> {

    /**
     * Created once in the constructor and reused for every onCreateViewHolder call.
     */
    private LayoutInflater inflater;
    private BaseActivity context;
    private List<Item> data;

    /**
     * Caches the child view lookups so that binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView date;
        private final LinearLayout item;
        private final ImageView image;
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            item = v.findViewById(R.id.item);
            image = v.findViewById(R.id.image);
        }
        public TextView getTitle() {
            return title;
        }
        public TextView getDate() {
            return date;
        }
        public LinearLayout getItemBlock() {
            return item;
        }
        public ImageView getImage(){return image;}
    }

    public EventRecyclerView(BaseActivity context, List<Item> data) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve.
        View view = inflater.inflate(R.layout.item_main_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Item item = data.get(position);
        // The padding is applied on every bind: 10dp on each side, converted to pixels through
        // Helper.dpToPx.
        holder.getItemBlock().setPadding(Helper.dpToPx(10),Helper.dpToPx(10),Helper.dpToPx(10),Helper.dpToPx(10));

        // When the item has no title image a recycled holder drops the previous item's picture for
        // the default.
        if(item.title_image) {
            // Loads portal_image_ratio with corners rounded by 10dp and a margin of 0. The default
            // drawable is shown if the load fails.
            Picasso.get().load(item.portal_image_ratio).transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image))).into(holder.getImage());
        } else Helper.loadImage(context, holder.getImage(), R.drawable.default_image);
        holder.getTitle().setText(item.title);
        // The date text comes from Item.getDate.
        holder.getDate().setText(item.getDate());
        holder.getItemBlock().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The module key tells Helper which kind of detail to open for this item.
                Helper.setItemDetail("app_menu_module_event",context, item);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes made by the caller show up once the adapter is
        // notified.
        return data.size();
    }
}
