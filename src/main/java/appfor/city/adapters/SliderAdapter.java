/*
 * Feeds an auto-scrolling image slider with news items. Each page shows the item's portal image,
 * center-cropped to fill, with the title over it. Tapping the image opens DetailActivity with the
 * item id and the news module key.
 */
package appfor.city.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.activities.DetailActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    /**
     * The constructor replaces this empty list with the caller's list, which is held by reference.
     */
    private List<Item> items = new ArrayList<>();
    private Context context;
    public SliderAdapter(Context context, List<Item> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null root ignores the layout_ attributes on the layout's root view.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item_detail, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        // A non-empty URL loads with the default drawable as both placeholder and error image. An
        // empty URL loads the default drawable directly. fit() waits until the image view has been
        // measured.
        if(!Helper.isStringEmpty(items.get(position).portal_image)) {
            Picasso.get().load(items.get(position).portal_image).placeholder(Objects.requireNonNull(context.getDrawable(R.drawable.default_image))).error(Objects.requireNonNull(context.getDrawable(R.drawable.default_image))).fit().centerCrop().into(viewHolder.imageViewBackground);
        }else Picasso.get().load(R.drawable.default_image).fit().centerCrop().into(viewHolder.imageViewBackground);

        viewHolder.textViewDescription.setText(items.get(position).title);

        // The lambda reads items.get(position) at tap time, so it uses whatever the list holds at
        // that index when tapped.
        viewHolder.imageViewBackground.setOnClickListener(view-> {
            Intent intent=new Intent(context, DetailActivity.class);
            intent.putExtra("id",items.get(position).id);
            intent.putExtra("method","app_menu_module_news");
            context.startActivity(intent);
        });

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * An inner class that keeps its own reference to the page view alongside the image and title
     * views.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        ImageView imageViewBackground;
        TextView textViewDescription;
        View itemView;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
