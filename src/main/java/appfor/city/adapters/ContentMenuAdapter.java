/*
 * Feeds a list widget with content menu entries and lets the user drill into nested entries
 * without leaving the screen. Each row shows the entry title and an icon picked from whether the
 * entry has children or is of type "news". Tapping a row that has children first stores the child
 * list and the shown list on the owning ContentFragment as current and prev, then swaps the
 * adapter's data to the children through updateData. Tapping a "page" entry opens DetailActivity
 * for that entry's id. The fragment and the adapter share the same list references rather than
 * copies.
 */
package appfor.city.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.classes.objects.ContentItem;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Menu;
import appfor.city.demo.R;
import appfor.city.fragments.ContentFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentMenuAdapter extends BaseAdapter {


    /**
     * Used to inflate rows, load icon drawables, read the partner menu and start activities.
     */
    private BaseActivity mContext;
    /**
     * The level currently shown. It is replaced wholesale on each drill-down and is held by
     * reference, not copied.
     */
    private List<ContentItem> data;
    /**
     * Receives the current and previous lists on each drill-down.
     */
    private ContentFragment fragment;
    public ContentMenuAdapter(BaseActivity mContext, List<ContentItem> data,ContentFragment fragment) {

        this.mContext = mContext;
        this.data = data;
        this.fragment=fragment;
    }

    /**
     * Swaps the list reference and notifies the widget, so getCount and getView re-run against the
     * new level.
     */
    public void updateData(List<ContentItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }
    @Override
    public ContentItem getItem(int i) {
        return this.data.get(i);
    }
    @Override
    public long getItemId(int i) {
        // Uses the entry's own id rather than its position, so row ids follow the entry across
        // levels.
        return this.data.get(i).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        final ContentItem item = getItem(position);

        // A new row is inflated once and its holder is cached in the view tag; a recycled row
        // reads the holder back instead of repeating the lookups.
        if(view == null) {
            holder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(mContext);
            view = vi.inflate(R.layout.item_content_menu,viewGroup,false);

            holder.image= view.findViewById(R.id.icon);
            holder.title= view.findViewById(R.id.title);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(item.title);
        // Icon precedence is children first, then "news", then the list icon, so a news entry with
        // children still shows the arrow. Every branch sets a drawable, so a recycled row never
        // keeps the previous icon.
        if(item.childs.size()>0) {
            holder.image.setImageDrawable(mContext.getDrawable(R.drawable.arrow_right_menu));
        }else if(item.type.equals("news")) {
            holder.image.setImageDrawable(mContext.getDrawable(R.drawable.menu_news_icon));
        }
        else {
            holder.image.setImageDrawable(mContext.getDrawable(R.drawable.icon_list));
        }

        // The listener is replaced on every bind so that it captures this position's entry and not
        // one from an earlier use of the row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // prev must take the old data before updateData replaces it; in the other order
                // prev would hold the child list itself.
                if(item.childs.size()>0) {
                    fragment.current=item.childs;
                    fragment.prev=data;
                    updateData(item.childs);
                }else {
                    // Of the handled types, only "page" starts an activity.
                    switch (item.type) {
                        case "news": {
                            List<Item> news = new ArrayList<>();
                            for (Menu menuItem : mContext.partner.menu) {
                                if(menuItem.menu_id_module.equals("app_menu_module_news")) {
                                    news=menuItem.categories;
                                    break;
                                }
                            }
                            break;
                        }
                        case "page": {
                            // DetailActivity gets the entry id plus the content module key as
                            // "method".
                            Intent intent = new Intent(mContext, DetailActivity.class);
                            intent.putExtra("id", item.id);
                            intent.putExtra("method", "app_menu_module_content");
                            mContext.startActivity(intent);
                            break;
                        }
                    }
                }
            }
        });


        return view;
    }
    private static class ViewHolder {
        ImageView button;
        ImageView image;
        TextView title;
    }
}
