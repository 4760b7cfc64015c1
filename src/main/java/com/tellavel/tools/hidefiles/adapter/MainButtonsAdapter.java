/*
 * Supplies three image buttons (add, settings and exit) as the items of an adapter view. The
 * buttons are built once in the constructor, and getView returns those same instances, ignoring
 * convertView. The getters expose the same objects so they can be configured outside this class.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellavel.tools.hidefiles.R;

public class MainButtonsAdapter extends ArrayAdapter {

    private Context context;
    private static final int COUNT = 3;
    private ImageButton btnAdd, btnSetting, btnExit;

    public MainButtonsAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;

        this.btnAdd = new ImageButton(this.context);
        this.btnAdd.setImageResource(R.drawable.add_btn);
        this.btnAdd.setBackgroundResource(R.drawable.button);

        this.btnSetting = new ImageButton(this.context);
        this.btnSetting.setImageResource(R.drawable.setting_btn);
        this.btnSetting.setBackgroundResource(R.drawable.button);

        this.btnExit = new ImageButton(this.context);
        this.btnExit.setImageResource(R.drawable.exit_btn);
        this.btnExit.setBackgroundResource(R.drawable.button);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Position 0 is add and 1 is settings; any other position, including 2, gives exit.
        if (position == 0){
            return this.btnAdd;
        }
        else if (position == 1){
            return this.btnSetting;
        }
        return this.btnExit;
    }

    /**
     * Fixed at three, regardless of what was added through ArrayAdapter.
     */
    public int getCount() {
        return COUNT;
    }

    public ImageButton getBtnAdd() {
        return btnAdd;
    }

    public ImageButton getBtnExit() {
        return btnExit;
    }

    public ImageButton getBtnSetting() {
        return btnSetting;
    }
}
