package ch.velrerio.expomrf4app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.velrerio.expomrf4app.R;

/**
 * The adapter provides the tiles of the main grid view, each one an image with a title below.
 * The titles and the image ids are parallel arrays indexed by the grid position.
 */
public class CustomGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final String[] titles;
    private final int[] imageIds;

    /**
     * Constructor
     *
     * @param context  the context used to inflate the tiles
     * @param titles   the tile titles
     * @param imageIds the tile image resource ids, in the same order as the titles
     */
    public CustomGridViewAdapter(Context context, String[] titles, int[] imageIds) {
        this.context = context;
        this.titles = titles;
        this.imageIds = imageIds;
    }

    /**
     * @return the number of tiles
     */
    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * @param position the tile position
     * @return the title of the tile
     */
    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a tile, or reuses the given one, and fills in its image and title.
     *
     * @param position    the tile position
     * @param convertView the old tile to reuse, if possible
     * @param parent      the grid view
     * @return the tile view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tileView = convertView;
        if (tileView == null) {
            tileView = LayoutInflater.from(context).inflate(R.layout.grid_view_tile, parent, false);
        }

        ImageView imageView = tileView.findViewById(R.id.grid_view_tile_image);
        TextView titleView = tileView.findViewById(R.id.grid_view_tile_title);
        imageView.setImageResource(imageIds[position]);
        titleView.setText(titles[position]);

        return tileView;
    }
}
