/*
 * ListView adapter that turns a list of Weather entries into rows of the item_weather layout.
 * getView reuses a recycled row when one is handed in, fills each text field from the entry and
 * loads its icon through Helper.loadImage.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Weather;
import appfor.city.demo.R;

import java.util.List;

/**
 * One row a day: its name, date, temperature, description and icon.
 */
public class WeatherAdapter extends BaseAdapter {

    private final BaseActivity context;
    /**
     * The list passed in is kept, not copied, so later changes to it show only after
     * notifyDataSetChanged.
     */
    private final List<Weather> data;

    public WeatherAdapter(BaseActivity context, List<Weather> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Weather getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, because rows have no id of their own.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no recycled row is given; every field below is set on each call, so a
        // reused row shows none of its old data.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_weather, parent, false);
        Weather weather = getItem(position);
        ((TextView) view.findViewById(R.id.day_name)).setText(weather.day_name);
        ((TextView) view.findViewById(R.id.date_format)).setText(weather.date_format);
        ((TextView) view.findViewById(R.id.temperature)).setText(weather.temperature);
        ((TextView) view.findViewById(R.id.description)).setText(weather.description);
        // A blank icon URL shows the default image, and so does one that fails to load.
        Helper.loadImage(context, view.findViewById(R.id.icon), weather.icon);
        return view;
    }
}
