/*
 * Backs a list of groups with the caller's own list, which getView reads position by position. The
 * first filter run copies that list into mOriginalValues, and every later run matches against that
 * copy. Because of this, narrowing to a query and then widening it again still finds groups that
 * were dropped from the shown list. publishResults then swaps the matches into the caller's list
 * and redraws.
 */
package io.rong.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.model.SingleGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of chat groups (portrait and name). The filter keeps the groups whose name or name pinyin
 * starts with the query, and it narrows the caller's own list in place, so positions in that list
 * stay those of the rows shown.
 */
public class GroupAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<SingleGroup> list;
    private ArrayList<SingleGroup> mOriginalValues;
    /**
     * Built once by getFilter and reused on later calls, so mOriginalValues keeps the same
     * snapshot.
     */
    private Filter filter;

    public GroupAdapter(Context context, List<SingleGroup> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is. The name and portrait are set again below for every
        // position, so nothing of the previous group stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false);
        }
        SingleGroup group = list.get(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getGroupname());
        ImageLoader.getInstance().displayImage(group.getGroupportrait(), (ImageView) convertView.findViewById(R.id.group_portrait),
                Options.getListOptions(R.drawable.default_portrait));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    // Android runs performFiltering on a worker thread. The lock on the adapter
                    // keeps the snapshot from being taken twice if two filter runs start together.
                    synchronized (GroupAdapter.this) {
                        if (mOriginalValues == null) {
                            mOriginalValues = new ArrayList<SingleGroup>(list);
                        }
                    }
                    // The query is lower-cased before matching; for example, "Ab" is matched as
                    // "ab".
                    String prefixString = prefix.toString().toLowerCase();
                    ArrayList<SingleGroup> newValues = new ArrayList<SingleGroup>();
                    for (SingleGroup group : mOriginalValues) {
                        // A group matches if either its pinyin or its name starts with the query.
                        // An empty query therefore matches every group.
                        if (group.getGroupnamePinyin().startsWith(prefixString) || group.getGroupname().startsWith(prefixString)) {
                            newValues.add(group);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = newValues;
                    results.count = newValues.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Clearing and refilling in place keeps the caller's reference to the list
                    // valid. getCount then reports the number of matches.
                    list.clear();
                    list.addAll((List<SingleGroup>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
