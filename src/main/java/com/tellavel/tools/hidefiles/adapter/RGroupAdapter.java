/*
 * Shows groups as cards in a RecyclerView, with a trailing "Files Recovery" card when recover is
 * true. Tapping any card reports its position through onItemClicked. A group card's edit button
 * opens popup_menu and reports the chosen item id and the group's position through onMenuClicked.
 * The listener is set after construction and may be null, in which case clicks do nothing. data is
 * the list passed in and is read directly at bind time.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.R;
import com.tellavel.tools.hidefiles.db.MyGroup;

import java.util.List;

public class RGroupAdapter extends RecyclerView.Adapter<RGroupAdapter.GroupHolder> {
    public boolean recover;
    public List<MyGroup> data;
    public RAdapterClickListener listener;

    public RGroupAdapter(boolean recover, List<MyGroup> groups){
        super();
        this.recover = recover;
        this.data = groups;
    }

    public void setOnClickListener(RAdapterClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_row, parent, false);
        return new GroupHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Positions past the groups exist only when recover adds one in getItemCount. That card
        // hides the edit button, so no menu can open for it.
        if (position >= data.size()){
            holder.icon.setImageResource(R.drawable.group_icon_invis);
            holder.title.setText("Files Recovery");
            holder.title.setTextColor(Color.rgb(150, 255, 150));
            holder.button.setVisibility(View.GONE);
            // Positions travel as view tags, so the listeners, rebuilt at every bind, read the
            // position from the view they fire on.
            holder.card.setTag(position);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onItemClicked((Integer)view.getTag());
                    }
                }
            });
        }
        else{
            MyGroup group = data.get(position);
            holder.title.setText(group.name);
            // A holder last bound to the recovery row comes back green and without its button.
            holder.title.setTextColor(Color.WHITE);
            holder.button.setVisibility(View.VISIBLE);
            // Holders are reused, so the icon is set in both cases.
            if (group.status == MyGroup.STATUS_INVISIBLE){
                holder.icon.setImageResource(R.drawable.group_icon_invis);
            }
            else{
                holder.icon.setImageResource(R.drawable.group_icon_vis);
            }

            holder.card.setTag(position);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onItemClicked((Integer)view.getTag());
                    }
                }
            });

            holder.button.setTag(position);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the button is pressed and kept for the menu
                    // callback, which fires later.
                    int popPos = (int) view.getTag();
                    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Returns true, marking the item as handled, only when a listener
                            // exists.
                            if (listener != null) {
                                listener.onMenuClicked(menuItem.getItemId(), popPos);
                                return true;
                            }
                            return false;
                        }
                    });
                    popupMenu.inflate(R.menu.popup_menu);
                    popupMenu.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, two groups with recover true give three items, with position 2 as the
        // recovery card.
        if (recover){
            return data.size() + 1;
        }
        return data.size();
    }

    /**
     * pos is an adapter position. It equals the index into data, except for the recovery card,
     * whose pos is data.size().
     */
    public interface RAdapterClickListener{
        void onItemClicked(int pos);
        void onMenuClicked(int id, int pos);
    }

    public class GroupHolder extends RecyclerView.ViewHolder{
        public ImageButton button;
        public CardView card;
        public TextView title;
        public ImageView icon;

        public GroupHolder(@NonNull View row) {
            super(row);
            card = row.findViewById(R.id.card_row);
            title = row.findViewById(R.id.text_group);
            icon = row.findViewById(R.id.img_icon);
            button = row.findViewById(R.id.btn_edit);
        }
    }
}
