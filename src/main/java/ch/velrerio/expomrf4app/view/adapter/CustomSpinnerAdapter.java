package ch.velrerio.expomrf4app.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter and puts one extra row in front of its items. That row shows the
 * nothing-selected layout while no entry is picked, and its item is null, so position 0 means
 * "nothing selected". Every other position is the wrapped adapter's position shifted by one.
 */
public class CustomSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * Number of rows put in front of the wrapped adapter's rows.
     */
    private static final int EXTRA = 1;

    /**
     * Marks the views made here for the extra row, so they are never handed to the wrapped adapter
     * for reuse.
     */
    private static final Object NOTHING_SELECTED_TAG = new Object();

    private final SpinnerAdapter adapter;
    private final Context context;
    private final int nothingSelectedLayout;
    private final LayoutInflater layoutInflater;

    /**
     * Constructor
     *
     * @param adapter               the adapter holding the actual entries
     * @param nothingSelectedLayout the layout shown in the spinner while nothing is selected
     * @param context               the context used to inflate the layout
     */
    public CustomSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the nothing-selected layout for position 0, otherwise the wrapped adapter's view.
     *
     * @param position    the position in this adapter
     * @param convertView the old view to reuse, if possible
     * @param parent      the parent the view will be attached to
     * @return the view of the row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);
            view.setTag(NOTHING_SELECTED_TAG);
            return view;
        }
        return adapter.getView(position - EXTRA, reusableView(convertView), parent);
    }

    /**
     * The extra row has no height in the dropdown, so only the wrapped entries can be picked there.
     *
     * @param position    the position in this adapter
     * @param convertView the old view to reuse, if possible
     * @param parent      the parent the view will be attached to
     * @return the dropdown view of the row
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View view = new View(context);
            view.setTag(NOTHING_SELECTED_TAG);
            return view;
        }
        return adapter.getDropDownView(position - EXTRA, reusableView(convertView), parent);
    }

    /**
     * Views made for the extra row do not fit the wrapped adapter's rows, so they are not passed on
     * for reuse.
     */
    private View reusableView(View convertView) {
        if (convertView != null && convertView.getTag() == NOTHING_SELECTED_TAG) {
            return null;
        }
        return convertView;
    }

    /**
     * @return the wrapped adapter's count plus the extra row
     */
    @Override
    public int getCount() {
        return adapter.getCount() + EXTRA;
    }

    /**
     * @param position the position in this adapter
     * @return null for the extra row, otherwise the wrapped adapter's item
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    /**
     * @param position the position in this adapter
     * @return -1 for the extra row, otherwise the wrapped adapter's id
     */
    @Override
    public long getItemId(int position) {
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    /**
     * The extra row is left out of view recycling.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? Adapter.IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - EXTRA);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * The extra row is always there, so this adapter is never empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The extra row cannot be clicked in the dropdown.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
