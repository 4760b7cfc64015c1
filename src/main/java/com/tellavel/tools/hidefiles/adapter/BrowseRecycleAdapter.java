/*
 * Lists one folder of the file system so the user can browse it and mark files in a RecyclerView.
 * browseTo rebuilds rows from a path: an optional "..." row leading to the parent, then
 * subfolders, then files whose names contain a period. Each file row is marked selected or not
 * allowed by scanning selectedFiles and notAllowedFiles, and the rows are then sorted. Tapping a
 * folder calls browseTo and refreshes the list. Tapping a file goes through toggleSelectedFile and
 * reports the result to the BrowseRecycleListener. browseTo only rebuilds rows and does not notify
 * the adapter.
 */
package com.tellavel.tools.hidefiles.adapter;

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
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.prop.FileProp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowseRecycleAdapter extends RecyclerView.Adapter<BrowseRecycleAdapter.BrowseRecycleHolder> {
    /**
     * Last path given to browseTo. It is null until the first call, and the setters that reload
     * pass it back to browseTo.
     */
    public String currentFolder;
    List<BrowseRow> rows = new ArrayList<>();
    List<FileProp> selectedFiles;
    List<MyFile> notAllowedFiles;
    /**
     * Starts at MyGroup.INVALID_GROUP_ID. toggleSelectedFile blocks a file only when its
     * not-allowed entry carries a different group id than this one.
     */
    int groupId;
    BrowseRecycleListener listener;

    public BrowseRecycleAdapter(BrowseRecycleListener listener){
        this.selectedFiles = new ArrayList<>();
        this.notAllowedFiles = new ArrayList<>();
        this.groupId = MyGroup.INVALID_GROUP_ID;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BrowseRecycleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.rrow, parent, false);
        return new BrowseRecycleHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull BrowseRecycleHolder holder, int position) {
        // Folders get one of two icons and files one of three, chosen by status, so a recycled
        // holder never keeps a stale icon.
        BrowseRow file = this.rows.get(position);

        if (file.isDirectory()){
            if (position == 0 && file.getName().compareTo("...") == 0) {
                holder.icon.setImageResource(R.drawable.folder_up_icon);
            }
            else {
                holder.icon.setImageResource(R.drawable.folder_icon);
            }
        }
        else {
            if (file.status == BrowseRow.IS_NOT_SELECTED){
                holder.icon.setImageResource(R.drawable.file_icon);
            }
            else if (file.status == BrowseRow.IS_SELECTED){
                holder.icon.setImageResource(R.drawable.file_icon_selected);
            }
            else {
                holder.icon.setImageResource(R.drawable.file_icon_not_allowed);
            }
        }
        holder.text.setText(file.getName());
        // The position is stored on the card and read back in the listeners, which are created
        // again at each bind.
        holder.card.setTag(new Integer(position));
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = ((Integer)view.getTag()).intValue();
                BrowseRow row = rows.get(pos);
                if (row.isDirectory()){
                    // The "..." row already holds the parent directory as its path. Every other
                    // folder row holds the folder it sits in, so its name is appended.
                    if (pos == 0 && row.getName().compareTo("...") == 0) {
                        //must back to parent folder
                        browseTo(row.getPath());
                    }
                    else {
                        browseTo(row.getPath() + File.separator + row.getName());
                    }
                    // browseTo replaced every row, so the whole list is refreshed rather than one
                    // item.
                    notifyDataSetChanged();
                }
                else {
                    // A row that is already not allowed is never toggled, yet the listener still
                    // receives IS_NOT_ALLOWED for it. Only a selected or unselected result is
                    // rebound here.
                    int res = BrowseRow.IS_NOT_ALLOWED;
                    if (row.status != BrowseRow.IS_NOT_ALLOWED) {
                        res = toggleSelectedFile(row.getPath(), row.getName());
                        row.status = res;
                        if (res == BrowseRow.IS_SELECTED || res == BrowseRow.IS_NOT_SELECTED)
                            notifyItemChanged(pos);
                    }
                    if (listener != null){
                        listener.onFileSelected(pos, res);
                    }
                }
            }
        });

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null){
                    // Consumes the long press only when a listener exists. Returning false leaves
                    // the press unconsumed.
                    listener.onFileLongSelected((Integer)view.getTag(), view);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    public BrowseRow getRow(int pos){
        return this.rows.get(pos);
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show up in isSelected and
     * toggleSelectedFile.
     */
    public List<FileProp> getSelectedFiles() {
        return this.selectedFiles;
    }

    /**
     * With reload false, the new list only affects later browseTo calls and toggles. Rows already
     * built keep their status.
     */
    public void setNotAllowedFiles(List<MyFile> files, boolean reload){
        this.notAllowedFiles = files;
        if (reload)
            browseTo(currentFolder);
    }

    /**
     * Always reloads, so currentFolder must already be set, because new File(null) throws a
     * NullPointerException.
     */
    public void setSelectedFiles(List<FileProp> files) {
        this.selectedFiles = files;
        browseTo(currentFolder);
    }

    public boolean browseTo(String path){
        this.currentFolder = path;
        File file = new File(path);
        // rows is cleared even when the path is not a directory, which leaves an empty list and a
        // true result.
        rows.clear();
        if (file.isDirectory()) {
            // The root "/" gets no "..." row. For every other folder the row's path is
            // getParent(), so tapping it moves up one level.
            if (path.compareTo("/") != 0){
                rows.add(new BrowseRow(
                        true, "...",
                        file.getParent()));
            }
            File[] files = file.listFiles();
            // An unreadable folder yields null. false is then returned, with rows holding at most
            // the "..." row.
            if (files == null)
                return false;
            // Folders are added in a first pass and files in a second, giving the
            // folders-then-files order that sortVectorByAlphabet expects.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    rows.add(new BrowseRow(
                            true, files[i].getName(),
                            file.getAbsolutePath()));
                }
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {

                    String f_name = files[i].getName();
                    // Only names with a period are listed. "notes.txt" (index 5) and ".nomedia"
                    // (index 0) pass, while "README" gives -1 and is skipped.
                    int period_index = f_name.lastIndexOf('.');
                    if (period_index != -1) {
                        BrowseRow row = new BrowseRow(false, files[i].getName(),
                                file.getAbsolutePath());
                        // Selection is checked first, so a file in both lists is shown as
                        // selected.
                        if (isSelected(row))
                            row.status = BrowseRow.IS_SELECTED;
                        else if (isNotAllowed(row))
                            row.status = BrowseRow.IS_NOT_ALLOWED;
                        rows.add(row);
                    }
                }
            }
            rows = sortVectorByAlphabet(rows);
        }
        return true;
    }

    public boolean isNotAllowed(BrowseRow file){
        // Linear scan matching path and name exactly and case-sensitively. The group id is not
        // considered here, unlike in toggleSelectedFile.
        for (int i = 0; i < notAllowedFiles.size(); i++) {
            MyFile f = notAllowedFiles.get(i);
            if (file.getPath().compareTo(f.path) == 0 &&
                    file.getName().compareTo(f.name) == 0)
                return true;
        }
        return false;
    }

    public boolean isSelected(BrowseRow file){
        for (int i = 0; i < selectedFiles.size(); i++) {
            FileProp f = selectedFiles.get(i);
            if (file.getPath().compareTo(f.path) == 0 &&
                    file.getName().compareTo(f.name) == 0)
                return true;
        }
        return false;
    }

    /**
     * Expects every directory before every file, as browseTo builds them. limitDir is the
     * first file index, or vec.size() when there are no files. Returns a new list, so directories
     * stay ahead of files. A leading "..." row stays at index 0.
     */
    protected List<BrowseRow> sortVectorByAlphabet(List<BrowseRow> vec){
        int limitDir = vec.size();
        List<BrowseRow> new_vec = new ArrayList<>();
        int i,j;
        for (i = 0; i < vec.size(); i++){
            if (!vec.get(i).isDirectory()){
                limitDir = i;
                break;
            }
        }
        // This is an insertion sort. After i rows, new_vec holds exactly i, so i >= new_vec.size()
        // is true only when no insert happened and the row belongs at the end.
        for (i = 0; i < limitDir; i++){
            BrowseRow file = vec.get(i);
            int pos = -1;
            // Comparison skips index 0 when the list starts with "...". For example, with ["...",
            // "b", "A"], "..." and "b" are appended, then "A" is compared from index 1, sorts
            // before "b" and is inserted at 1, giving ["...", "A", "b"].
            for (j = vec.get(0).getName().compareTo("...") == 0 ? 1 : 0; j < new_vec.size(); j++){
                String name = new_vec.get(j).getName();
                // Case is ignored, and a name is inserted only before a strictly greater one, so
                // equal names keep their listing order.
                if (file.getName().compareToIgnoreCase(name) < 0){
                    pos = j;
                    break;
                }
            }
            if (pos != -1){
                new_vec.add(pos, file);
            }
            if (i >= new_vec.size()){
                new_vec.add(file);
            }
        }
        for (i = limitDir; i < vec.size(); i++){
            BrowseRow file = vec.get(i);
            int pos = -1;
            // The search starts at limitDir so a file is never inserted among the directories.
            for (j = limitDir; j < new_vec.size(); j++){
                String name = new_vec.get(j).getName();
                if (file.getName().compareToIgnoreCase(name) < 0){
                    pos = j;
                    break;
                }
            }
            if (pos != -1){
                new_vec.add(pos, file);
            }
            if (i >= new_vec.size()){
                new_vec.add(file);
            }
        }
        return new_vec;
    }

    /**
     * Returns the file's new status. A not-allowed entry blocks the toggle only when its group id
     * differs from groupId. Otherwise an existing selection is removed (IS_NOT_SELECTED) or a new
     * FileProp is added (IS_SELECTED).
     */
    public int toggleSelectedFile(String path, String name){
        for (int i = 0; i < notAllowedFiles.size(); i++) {
            MyFile f = notAllowedFiles.get(i);
            if (f.groupId != this.groupId && name.compareTo(f.name) == 0 &&
                    path.compareTo(f.path) == 0)
                return BrowseRow.IS_NOT_ALLOWED;
        }

        boolean found = false;
        for (int i = 0; i < selectedFiles.size(); i++) {
            FileProp f = selectedFiles.get(i);
            if (name.compareTo(f.name) == 0 &&
                    path.compareTo(f.path) == 0) {
                found = true;
                selectedFiles.remove(i);
                break;
            }
        }
        if (!found){
            selectedFiles.add(new FileProp(path, name));
        }
        return (found ? BrowseRow.IS_NOT_SELECTED : BrowseRow.IS_SELECTED);
    }

    public int countSelectedFile(){
        return this.selectedFiles.size();
    }

    public List<MyFile> getNotAllowedFiles() {
        return this.notAllowedFiles;
    }

    /**
     * onFileSelected receives the row position and one of the BrowseRow status constants.
     * onFileLongSelected receives the position and the long-pressed card.
     */
    public interface BrowseRecycleListener{
        void onFileSelected(int pos, int res);
        void onFileLongSelected(int pos, View icon);
    }

    public class BrowseRecycleHolder extends RecyclerView.ViewHolder{
        public CardView card;
        public ImageView icon;
        public ImageView mark;
        public TextView text;

        public BrowseRecycleHolder(@NonNull View row) {
            super(row);
            card = row.findViewById(R.id.card_row);
            icon = row.findViewById(R.id.icon);
            mark = row.findViewById(R.id.mark);
            text = row.findViewById(R.id.text);
        }
    }
}
