/*
 * Shows albums and image files as cards in a RecyclerView, loading each picture with Glide from a
 * path built from the row. Folder cards show a count label on a folder background. File cards are
 * coloured by status: white, red for not allowed, green for selected. Clicks only report the Album
 * and its position to the AlbumRecyclerListener. Selection changes through toggleSelectedFile,
 * which keeps each row's status and selectedFiles in step.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.R;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.prop.FileProp;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageRecycleAdapter extends RecyclerView.Adapter<ImageRecycleAdapter.ImageRecycleHolder> {
    public List<Album> rows;
    public List<FileProp> selectedFiles;
    public List<MyFile> notAllowedFiles;

    private Context context;
    private AlbumRecyclerListener listener;

    public ImageRecycleAdapter(Context context){
        super();
        this.rows = new ArrayList<>();
        this.context = context;
        this.selectedFiles = new ArrayList<>();
        this.notAllowedFiles = new ArrayList<>();
    }

    public void setOnAlbumRecyclerListener(AlbumRecyclerListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageRecycleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rcell_image, parent, false);
        return new ImageRecycleHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageRecycleHolder holder, int position) {
        Album current = this.rows.get(position);
        String name = current.getName();
        String path = current.getPath();

        if (current.isDirectory()){
            // Both branches set padding, background and card colour, since a holder may last have
            // shown the other kind of row.
            int padding = (int) context.getResources().getDimension(R.dimen.padding_folder);
            holder.icon.setPadding(padding, padding, padding, padding);
            holder.icon.setBackgroundResource(R.drawable.image_folder);
            holder.card.setCardBackgroundColor(Color.WHITE);
            // The label adds one to count, so an album with count 4 reads "Name (5)".
            name += " (" + Integer.toString(current.count + 1)  + ")";
        }
        else{
            if (current.status == BrowseRow.IS_NOT_SELECTED){
                holder.card.setCardBackgroundColor(Color.WHITE);
            }
            else if (current.status == BrowseRow.IS_NOT_ALLOWED){
                holder.card.setCardBackgroundColor(Color.RED);
            }
            else{
                holder.card.setCardBackgroundColor(Color.GREEN);
            }
            holder.icon.setPadding(0, 0, 0, 0);
            holder.icon.setBackgroundResource(0);
            // For a file, the row path is its folder, so the name is appended to load the file
            // itself. A folder loads from its own path.
            path += File.separator + current.getName();
        }

        // thumbnail(0.5f) makes Glide first show a half-size load of the same source.
        Glide.with(context).load(path).thumbnail(0.5f)
                .into(holder.icon);

        holder.text.setText(name);
        holder.card.setTag(position);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reads the position stored on the card at bind time.
                    int pos = (int) view.getTag();
                    Album album = rows.get(pos);
                    listener.onAlbumSelected(album, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public int countSelectedFile(){
        return this.selectedFiles.size();
    }

    /**
     * Returns true when the row's status flipped between selected and not selected, updating
     * selectedFiles to match. Returns false for any other status, such as IS_NOT_ALLOWED. It does
     * not notify the adapter, so the new colour shows only after row idx is rebound.
     */
    public boolean toggleSelectedFile(int idx){
        Album row = rows.get(idx);
        if (row.status == BrowseRow.IS_SELECTED){
            row.status = BrowseRow.IS_NOT_SELECTED;
            for (int i = 0; i < selectedFiles.size(); i++) {
                FileProp f = selectedFiles.get(i);
                if (row.getName().compareTo(f.name) == 0 &&
                        row.getPath().compareTo(f.path) == 0) {
                    selectedFiles.remove(i);
                    break;
                }
            }
            return true;
        } else if (row.status == BrowseRow.IS_NOT_SELECTED){
            row.status = BrowseRow.IS_SELECTED;
            selectedFiles.add(new FileProp(row.getPath(), row.getName()));
            return true;
        } else {
            return false;
        }

    }

    public class ImageRecycleHolder extends RecyclerView.ViewHolder{
        public CardView card;
        public TextView text;
        public ImageView icon;

        public ImageRecycleHolder(@NonNull View row) {
            super(row);
            card = row.findViewById(R.id.card_row);
            text = row.findViewById(R.id.text);
            icon = row.findViewById(R.id.icon);
        }
    }

    public interface AlbumRecyclerListener{
        void onAlbumSelected(Album album, int pos);
    }
}
