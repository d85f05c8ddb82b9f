/*
 * Shows items as full-width parallax cards. The constructor derives each card's height from the
 * screen width at a 16:9 ratio minus 18dp. Each bind sets that height, fills a tag strip, loads
 * the background image, sets the title and wires the tap to Helper.setItemDetail. The tag strip
 * shows the date for the event module and otherwise is filled by Item.setTags. ParallaxViewHolder
 * finds the parallax image through getParallaxImageId.
 */
package appfor.city.adapters;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.neopixl.pixlui.components.textview.TextView;
import com.squareup.picasso.Picasso;
import com.yayandroid.parallaxrecyclerview.ParallaxViewHolder;

import java.util.List;
import java.util.Objects;

public class ItemParalaxRecyclerView extends RecyclerView.Adapter<ItemParalaxRecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity context;
    private List<Item> data;
    /**
     * The module key. It chooses the event or the tag branch in bind and is passed on when a card
     * is opened.
     */
    private String method;
    /**
     * These values are in pixels. For example, with a width of 1080 and a density of 3, height is
     * 1080/16*9 = 607.5 and heightSmaller is 607.5 - 54 = 553.5, which the bind truncates to 553.
     */
    double width,height,heightSmaller;

    public static class ViewHolder extends ParallaxViewHolder {
        private final TextView title;
        private final LinearLayout gallery;
        private final LinearLayout document;
        private final TextView gallery_text;
        private final RelativeLayout item;


        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            gallery = v.findViewById(R.id.gallery);
            document = v.findViewById(R.id.document);
            gallery_text = v.findViewById(R.id.gallery_text);
            item = v.findViewById(R.id.item);
        }
        public TextView getTitle() {
            return title;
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
        public RelativeLayout getItemBlock() {
            return item;
        }

        /**
         * Tells the parallax holder which child view is the moving background image.
         */
        @Override
        public int getParallaxImageId() {
            return R.id.backgroundImage;
        }
    }

    public ItemParalaxRecyclerView(BaseActivity context, List<Item> data, String method) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
        this.method=method;
        // Reads the default display's metrics to get the screen width in pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        this.width=screenWidth;
        this.height=(width/16)*9;
        this.heightSmaller=height-(18*context.getResources().getDisplayMetrics().density);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_paralax_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Item item = data.get(position);
        // The height is set on every bind, and requestLayout makes the new height take effect.
        holder.getItemBlock().getLayoutParams().height=(int)heightSmaller;
        holder.getItemBlock().requestLayout();

        // For event cards the tag strip is always visible and shows the date on the partner's
        // alternative color. Color.parseColor throws if that string is not a valid color.
        if(method.equals("app_menu_module_event")) {
            holder.getGalleryText().setText(item.getDate());
            holder.getGallery().setVisibility(View.VISIBLE);
            holder.getGallery().setBackgroundColor(Color.parseColor(context.partner.partner_alternative_color));
        }else item.setTags(holder.getGallery(), holder.getGalleryText(), holder.getDocument(), this.method,context);

        // With no title image, the default drawable replaces any picture left on a recycled card.
        if(item.title_image) {
            Picasso.get().load(item.portal_image_ratio).error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image))).into(holder.getBackgroundImage());
        } else Helper.loadImage(context, holder.getBackgroundImage(), R.drawable.default_image);
        // The ratio is set on every bind, so recycled cards keep the same parallax strength.
        holder.getBackgroundImage().setParallaxRatio(3);
        holder.getTitle().setText(item.title);
        holder.getItemBlock().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.setItemDetail(method,context, item);
            }
        });
        holder.getBackgroundImage().reuse();
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
}
