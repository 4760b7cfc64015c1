/*
 * Fills a list view from a Vector of groups, showing each group's name with an icon for visible or
 * invisible status. When recover is true, getCount reports one extra row after the groups, drawn
 * as a green "Files Recovery" entry. add and getCount work on the Vector, not on ArrayAdapter's
 * own storage.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavel.tools.hidefiles.R;
import com.tellavel.tools.hidefiles.db.MyGroup;

import java.util.Vector;

public class MyGroupListAdapter extends ArrayAdapter<Object> {
    public boolean recover;
    public Context context;
    public Vector<MyGroup> groups;

    public MyGroupListAdapter(Context context, int resource, Vector<MyGroup> groups,boolean recover) {
        super(context, resource);
        this.context = context;
        this.groups = groups;
        this.recover = recover;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity for this cast. A recycled view is reused and fully
        // rewritten below, including its text colour.
        if(convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.row, null);
        }

        ImageView icon_iv = convertView.findViewById(R.id.icon);
        TextView text_tv = convertView.findViewById(R.id.text);

        if(position >= groups.size()) {
            icon_iv.setImageResource(R.drawable.group_icon_invis);
            text_tv.setText("Files Recovery");
            text_tv.setTextColor(Color.rgb(150, 255, 150));
        }else{
            text_tv.setTextColor(Color.WHITE);

            MyGroup group = groups.elementAt(position);

            if(group.status == MyGroup.STATUS_INVISIBLE) icon_iv.setImageResource(R.drawable.group_icon_invis);
            else icon_iv.setImageResource(R.drawable.group_icon_vis);

            text_tv.setText(group.name);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // For example, three groups with recover true give four rows, with position 3 as the
        // recovery row. getGroup must not be given that position, because elementAt throws past
        // the end.
        if(recover)
            return groups.size()+1;
        return groups.size();
    }

    public void add(Object item){
        groups.add((MyGroup)item);
    }

    public MyGroup getGroup(int position){
        return groups.elementAt(position);
    }

    public void setGroups(Vector<MyGroup> groups) {
        this.groups = groups;
    }
}
