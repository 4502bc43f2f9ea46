/*
 * Rows for a list of rates. Each row shows the rate's label and is marked activated when its
 * filter value equals the current value given at construction. Rows passed back for reuse keep
 * their old view, so the text and the mark are set again on every call.
 */
package bg.vd.slowvid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bg.vd.slowvid.BG_Help;
import bg.vd.slowvid.R;
import bg.vd.slowvid.model.FFModel;

import java.util.ArrayList;

/**
 * The rows of the rate dialog. The row whose value is the current one is marked.
 */
public class BG_Speed_Adapter extends BaseAdapter {

    Activity mContext;
    ArrayList<FFModel> mylist;
    String current;

    public BG_Speed_Adapter(Activity mContext, ArrayList<FFModel> mylist, String current) {
        this.mContext = mContext;
        this.mylist = mylist;
        this.current = current;
    }

    @Override
    public int getCount() {
        return mylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no old row is offered for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bg_speed_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        name.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        name.setText(mylist.get(position).getId());
        // Set every time, true or false, because a reused row may still carry the mark from
        // another rate.
        name.setActivated(mylist.get(position).getValue().equals(current));
        return convertView;
    }
}
