/*
 * Lets the user pick files for a group by browsing storage as a folder list, an icon grid, or
 * image and video albums read from MediaStore, and returns the picks to the caller. onCreate loads
 * the group's current files and the files marked as not allowed from MyDBAdapter. setAdapter then
 * builds the adapter for the current mode, and that adapter holds the selection. The getters read
 * the selection back from whichever adapter is showing, so mode switches, the Summary round trip,
 * saved state and saveResult all carry the same lists. Opening an album runs BrowseGalleryTask,
 * which queries MediaStore off the UI thread and swaps in a new adapter. Selections travel as the
 * extras COUNT, PATH_i and NAME_i, both to and from Summary and in the final result.
 */
package com.tellavel.tools.hidefiles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.adapter.Album;
import com.tellavel.tools.hidefiles.adapter.BrowseRecycleAdapter;
import com.tellavel.tools.hidefiles.adapter.BrowseRow;
import com.tellavel.tools.hidefiles.adapter.IconBrowseRecycleAdapter;
import com.tellavel.tools.hidefiles.adapter.ImageRecycleAdapter;
import com.tellavel.tools.hidefiles.custom.Utils;
import com.tellavel.tools.hidefiles.db.MyDBAdapter;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.db.MyPref;
import com.tellavel.tools.hidefiles.prop.FileProp;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements both listener interfaces. The list adapter reports taps and long presses here, and
 * the gallery adapter reports album and picture taps here.
 */
public class BrowsingActivity extends AppCompatActivity implements BrowseRecycleAdapter.BrowseRecycleListener
        , ImageRecycleAdapter.AlbumRecyclerListener {

    /**
     * Request code for the Summary activity; onActivityResult only acts on results that carry it.
     */
    private final static int SUMMARY_ACTIVITY = 101;
    /**
     * Mode values. They are kept in MyPref between sessions and in the saved instance state, and
     * setAdapter picks the adapter type from them.
     */
    public static final int MODE_LIST = 10;
    public static final int MODE_GRID = 11;
    public static final int MODE_IMG_GALLERY = 12;
    public static final int MODE_VID_GALLERY = 13;
    /**
     * PARENT_DIR is the raw "STORAGE" extra. FOLDER is the root that is actually browsed, with
     * "/sdcard" replaced by the external storage path.
     */
    private String PARENT_DIR;
    private String FOLDER;
    /**
     * Folder being shown. In gallery modes it is null while the album list is up and holds the
     * album directory once an album is open; back() relies on this.
     */
    private String currentFolder;

    private RecyclerView recycler;
    /**
     * Album load in progress. It is cancelled from onStop or from the progress dialog's cancel
     * listener.
     */
    private BrowseGalleryTask task;
    private int mode;
    private ProgressDialog progressDlg;
    private String groupName;
    /**
     * Holds MyGroup.INVALID_GROUP_ID when the caller passed no group, i.e. a new group.
     */
    private int groupId;
    /**
     * Counts media-scanner completion callbacks after a rename, so the list reloads only once both
     * paths have been scanned.
     */
    private int refreshMediaCounter;
    /**
     * Shows the group name; showEditGroupName treats the text "-" as "no name yet" and does not
     * prefill it.
     */
    private TextView textGroupName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The "STORAGE" extra must be present, because compareTo on a null string throws.
        PARENT_DIR = intent.getStringExtra("STORAGE");

        // Only the exact text "/sdcard" is mapped to the external storage directory; any other
        // value is browsed as given.
        if(PARENT_DIR.compareTo("/sdcard") == 0)
            FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            FOLDER = PARENT_DIR;

        setContentView(R.layout.activity_browsing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //-- text for title
        textGroupName = findViewById(R.id.text_group_name);
        CardView cardTitle = findViewById(R.id.card_title);
        cardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditGroupName();
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResult();
            }
        });

        // Runs only on first creation. On recreation, onRestoreInstanceState runs after onCreate
        // and restores groupId and groupName from the bundle.
        if(savedInstanceState == null) {
            groupId = intent.getIntExtra("GROUP_ID", MyGroup.INVALID_GROUP_ID);
            groupName = intent.getStringExtra("GROUP_NAME");
            if(groupName != null){
                updateGroupName(groupName);
            }else {
                // With no name passed in, the name dialog opens at once. Its Cancel leaves
                // groupName null, and saveResult asks for it again.
                showEditGroupName();
            }
        }

        currentFolder = FOLDER;
        recycler = findViewById(R.id.recycle);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // A recreated activity skips the database load; onRestoreInstanceState rebuilds the
        // adapter from the saved JSON lists.
        if(savedInstanceState == null) {
            MyDBAdapter db = new MyDBAdapter(this);
            List<FileProp> selectedFiles = new ArrayList<>();
            List<MyFile> notAllowedFiles = new ArrayList<>();
            try {
                db.open();
                //-- load not allowed files
                notAllowedFiles = db.loadNotAllowedFiles(groupId);

                //-- load files (if this is not a new group)
                if (groupId != MyGroup.INVALID_GROUP_ID) {
                    MyGroup mygroup = db.getGroup(groupId);
                    if (mygroup != null) {
                        // The group's stored files become the initial selection; only path and
                        // name are carried into FileProp.
                        Vector<MyFile> files = db.loadFilesData(groupId);

                        for (int i = 0; i < files.size(); i++) {
                            MyFile one = files.elementAt(i);
                            selectedFiles.add(new FileProp(one.path, one.name));
                        }
                    } else {
                        // A group id that finds no group leaves the selection empty, but browsing
                        // continues.
                        Toast.makeText(this, "FAILED! Error to load the data!", Toast.LENGTH_SHORT).show();
                    }
                }
            } finally {
                // The finally block closes the database even when one of the loads throws.
                db.close();
            }
            MyPref pref = new MyPref(this);
            // Restores the mode that onStop saved last time, before setAdapter reads it.
            mode = pref.getLastMode();
            setAdapter(selectedFiles, notAllowedFiles);
        }
    }

    /**
     * Replaces the adapter with a new one for the current mode, handing it the selected and
     * not-allowed lists so that picks survive each switch. List and grid modes browse
     * currentFolder. Gallery modes reset currentFolder to null and show the album list from
     * runBrowseRoot, so switching into a gallery mode always starts at the albums. The action bar
     * title follows the mode.
     */
    private void setAdapter(List<FileProp> selFiles, List<MyFile> disFiles){
        //-- set the adapter
        String title = "";

        // currentFolder is null after a gallery mode, so switching back to list or grid starts at
        // the root folder.
        if(currentFolder == null)
            currentFolder = FOLDER;

        if(mode == MODE_LIST){
            title = getResources().getString(R.string.radio_list);

            BrowseRecycleAdapter adapter = new BrowseRecycleAdapter(this);
            adapter.browseTo(currentFolder);
            adapter.setNotAllowedFiles(disFiles, false);
            adapter.setSelectedFiles(selFiles);


            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(adapter);
        }else if(mode == MODE_GRID){
            title = getResources().getString(R.string.radio_icon);

            IconBrowseRecycleAdapter adapter = new IconBrowseRecycleAdapter(this);
            adapter.browseTo(currentFolder);
            adapter.setNotAllowedFiles(disFiles, false);
            adapter.setSelectedFiles(selFiles);


            // Three columns per row in the icon grid.
            recycler.setLayoutManager(new GridLayoutManager(this, 3));
            recycler.setAdapter(adapter);
        }else if(mode == MODE_IMG_GALLERY || mode == MODE_VID_GALLERY){
            // Null marks the album level for back(), onSaveInstanceState and a later switch to
            // list or grid.
            currentFolder = null;

            if(mode == MODE_IMG_GALLERY)
                title = getResources().getString(R.string.radio_img_gallery);
            else
                title = getResources().getString(R.string.radio_vid_gallery);

            ImageRecycleAdapter adapter = new ImageRecycleAdapter(this);
            // runBrowseRoot reads mode to choose between the image and video tables, so mode must
            // already hold the new value here.
            adapter.rows = runBrowseRoot();
            // The gallery adapter gets these list objects themselves, not copies, so its toggles
            // change the very lists that were passed in.
            adapter.selectedFiles = selFiles;
            adapter.notAllowedFiles = disFiles;
            adapter.setOnAlbumRecyclerListener(this);

            recycler.setLayoutManager(new GridLayoutManager(this, 3));
            recycler.setAdapter(adapter);
        }

        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the selection count as a badge on the summary item. invalidateOptionsMenu calls
     * elsewhere re-run this method to refresh the number.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browsing, menu);

        MenuItem item = menu.findItem(R.id.action_notifications);
        // The cast requires the menu item's icon to be a LayerDrawable; Utils.setBadgeCount draws
        // the badge into it.
        LayerDrawable icon = (LayerDrawable) item.getIcon();

        // Update LayerDrawable's BadgeDrawable
        Utils.setBadgeCount(this, icon, countSelectedFiles());

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem i) {
                onClick_menuSummary();
                return true;
            }
        });

        return true;
    }

    @Override
    public void onStop(){
        super.onStop();

        //-- save the last config
        MyPref pref = new MyPref(this);
        pref.setLastMode(mode);


        //-- dismiss the progress dialog
        if(progressDlg != null && progressDlg.isShowing()){
            progressDlg.dismiss();
        }

        //-- if the activity not return the result, then return the canceled status
        setResult(RESULT_CANCELED);

        //-- check if task is still running
        if(task != null) {
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled load never
            // replaces the adapter or sets currentFolder.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * In a gallery mode with an album open, back returns to a freshly queried album list instead
     * of leaving. At the album list it finishes with RESULT_CANCELED. List and grid modes finish
     * at once, whatever folder is showing.
     */
    private void back(){
        if(mode == MODE_IMG_GALLERY || mode == MODE_VID_GALLERY){
            if(currentFolder != null){
                ImageRecycleAdapter adapter = (ImageRecycleAdapter) recycler.getAdapter();
                adapter.rows = runBrowseRoot();
                adapter.notifyDataSetChanged();
                currentFolder = null;
            }else{
                setResult(RESULT_CANCELED);
                finish();
            }
        }else
            finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Number of picks held by the current adapter; 0 when the adapter is neither known type.
     */
    public int countSelectedFiles(){
        int count = 0;
        RecyclerView.Adapter adapter = recycler.getAdapter();

        if(adapter instanceof BrowseRecycleAdapter){
            List<FileProp> files = ((BrowseRecycleAdapter) adapter).getSelectedFiles();
            count = files.size();
        }else if(adapter instanceof ImageRecycleAdapter){
            List<FileProp> files = ((ImageRecycleAdapter) adapter).selectedFiles;
            count = files.size();
        }

        return count;
    }

    /**
     * Returns the adapter's own selection list, or a new empty list. For the gallery adapter this
     * is the very list it holds, so changes made by a caller reach the adapter.
     */
    public List<FileProp> getSelectedFiles(){
        List<FileProp> selFiles = new ArrayList<>();
        RecyclerView.Adapter adapter = recycler.getAdapter();

        if(adapter instanceof BrowseRecycleAdapter){
            selFiles = ((BrowseRecycleAdapter) adapter).getSelectedFiles();
        }else if(adapter instanceof ImageRecycleAdapter){
            selFiles = ((ImageRecycleAdapter) adapter).selectedFiles;
        }

        return selFiles;
    }

    /**
     * Same lookup as getSelectedFiles, for the files marked as not allowed.
     */
    public List<MyFile> getNotAllowedFiles(){
        List<MyFile> disFiles = new ArrayList<>();
        RecyclerView.Adapter adapter = recycler.getAdapter();

        if(adapter instanceof BrowseRecycleAdapter){
            disFiles = ((BrowseRecycleAdapter) adapter).getNotAllowedFiles();
        }else if(adapter instanceof ImageRecycleAdapter){
            disFiles = ((ImageRecycleAdapter) adapter).notAllowedFiles;
        }

        return disFiles;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The previous mode is kept so that the adapter is rebuilt only on a real change; picking
        // the mode already showing does nothing.
        int before = mode;

        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                ret = true;
                break;
            case R.id.action_list:
                mode = MODE_LIST;
                ret = true;
                break;
            case R.id.action_icon:
                mode = MODE_GRID;
                ret = true;
                break;
            case R.id.action_image:
                mode = MODE_IMG_GALLERY;
                ret = true;
                break;
            case R.id.action_video:
                mode = MODE_VID_GALLERY;
                ret = true;
                break;
        }

        // Both lists are read from the old adapter before setAdapter replaces it.
        if(mode != before){
            //--> switch to another adapter
            setAdapter(getSelectedFiles(), getNotAllowedFiles());
        }

        return ret;
    }


    /**
     * Called by ModeDialog with the mode that the user picked; it switches the adapter the way the
     * menu items do.
     */
    public void onDialogResult(int newMode) {
        // Same guard as in onOptionsItemSelected: the same mode keeps the current adapter and its
        // folder.
        if(newMode != mode){
            mode = newMode;
            setAdapter(getSelectedFiles(), getNotAllowedFiles());
        }
    }

    @Override
    public void onFileSelected(int position, int status) {
        //-- status 2: the file belongs to another group
        if(status != BrowseRow.IS_NOT_ALLOWED)
            invalidateOptionsMenu();
        else
            Toast.makeText(this, "FAILED! The file has been selected by another group.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFileLongSelected(int position, View v) {
        // Long presses come through the BrowseRecycleAdapter listener, so the cast assumes a list
        // or grid adapter.
        BrowseRecycleAdapter adapter = (BrowseRecycleAdapter) recycler.getAdapter();
        // Final so that the popup's click listener can reach the pressed row after this method
        // returns.
        final BrowseRow row = adapter.getRow(position);

        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_browsing, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getItemId() == R.id.popup_open)
                    BrowsingActivity.this.openFile(row);
                else if(item.getItemId() == R.id.popup_delete)
                    deleteFilePrompt(row.getPath(), row.getName(), row.isDirectory());
                else if(item.getItemId() == R.id.popup_rename)
                    renameFileDialog(row.getPath(), row.getName());

                return true;
            }
        });
        popup.show();
    }

    //promt for deleting a file
    private void deleteFilePrompt(String filePath, String fileName, boolean isDir) {
        String msg = "Delete \"" + fileName + "\" ?" + "\n\n" + "You can't recover the files once you've confirmed it !!";
        // For a folder only a Yes button is offered, and it only closes the dialog.
        if(isDir == true) {
            msg = "This version is not able to delete folder yet.";
        }
        // The full path is the row's folder plus "/" plus its name, e.g. "/sdcard/DCIM" and
        // "a.jpg" give "/sdcard/DCIM/a.jpg".
        final String absFileName = filePath + "/" + fileName;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again because the Yes button is also shown for folders, where it
                        // must not delete anything.
                        if(isDir == false)
                            deleteTheFile(absFileName);
                        dialog.dismiss();
                    }
                });
        if(isDir == false) {
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //delete the file
    private void deleteTheFile(String fileName) {
        File f = null;
        try {
            f = new File(fileName);
            if(f.delete() == true) {
                Toast.makeText(this, "File is deleted!", Toast.LENGTH_LONG).show();
                // Deletion is only offered from the list popup, so the adapter is a
                // BrowseRecycleAdapter here.
                BrowseRecycleAdapter adapter = (BrowseRecycleAdapter) recycler.getAdapter();
                adapter.browseTo(adapter.currentFolder);
                adapter.notifyDataSetChanged();
            }else {
                Toast.makeText(this, "Failed to delete the file!", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e) {
            Toast.makeText(this, "Failed to delete the file!", Toast.LENGTH_LONG).show();
        }
    }

    private void renameFileDialog(final String filePath, String fileName){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Rename");
        alert.setMessage("New File Name: ");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setText(fileName);
        // The original folder and name travel with the EditText as tags keyed by resource ids;
        // View.setTag with a key requires a resource id.
        input.setTag(R.string.ok, filePath); //store data
        input.setTag(R.string.no, fileName);

        alert.setView(input);

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The typed text is used as the new name inside the same folder.
                renameFile((String)input.getTag(R.string.ok)
                        ,(String)input.getTag(R.string.no)
                        , input.getText().toString());
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        alert.show();
    }

    //rename the file name
    private void renameFile(final String fPath, String oldFileName, String newFileName) {
        File file = new File(fPath, oldFileName);
        File newFile = new File(fPath, newFileName);

        if(file.renameTo(newFile)){
            Toast.makeText(this, "Rename file is done!", Toast.LENGTH_SHORT).show();
            // Reset before scanning so that leftover callbacks from an earlier rename do not count
            // toward this one.
            refreshMediaCounter = 0;
            rescanFile(fPath + File.separator + oldFileName, fPath + File.separator + newFileName);
        }else{
            Toast.makeText(this, "Failed to rename the file name.", Toast.LENGTH_SHORT).show();
        }
    }
    private void rescanFile(final String oldPathToFile, final String newPathToFile) {
        //-- Android 2.2 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            refreshMediaCounter = 0;
            // The listener fires once per scanned path. The counter reaches 2 only after both
            // paths are done: the first callback makes it 1 with no refresh, and the second makes
            // it 2 and reloads the list once.
            MediaScannerConnection.scanFile(this, new String[]{oldPathToFile, newPathToFile}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            refreshMediaCounter += 1;
                            if (refreshMediaCounter > 1) {
                                Log.i("Beka", "Refresh list");
                                refreshRecycleBrowse();

                            }
                        }
                    });
        } else {       //for below android 2.2

            // On older systems a broadcast is sent for each path. Nothing reports completion, so
            // the user is told to refresh by hand.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldPathToFile))));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPathToFile))));
            Toast.makeText(this, "You may need to refresh the browser", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reloads the list adapter's current folder after a rename. The adapter is fetched on the
     * calling thread, and the reload and notify run on the UI thread.
     */
    private void refreshRecycleBrowse(){
        final BrowseRecycleAdapter adp = (BrowseRecycleAdapter) recycler.getAdapter();
        // refreshRecycleBrowse is called from the scan listener, which is not tied to the UI
        // thread, so the rows are rebuilt and the change is announced through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adp.browseTo(adp.currentFolder);
                adp.notifyDataSetChanged();
            }
        });
    }

    private void openFile(BrowseRow row){
        String extension = MimeTypeMap.getFileExtensionFromUrl(row.getPath() + "/" + row.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(row.getPath() + "/" + row.getName())), mime);
        startActivity(Intent.createChooser(intent, "Open " + extension));
    }

    /**
     * Sends the current picks to Summary as COUNT plus indexed PATH_i and NAME_i extras. For two
     * files that is COUNT=2, PATH_0, NAME_0, PATH_1 and NAME_1.
     */
    private void onClick_menuSummary(){
        Intent intent = new Intent(BrowsingActivity.this, Summary.class);

        List<FileProp> files = getSelectedFiles();
        intent.putExtra("COUNT", files.size());
        for(int i=0; i<files.size(); i++){
            FileProp one = files.get(i);
            intent.putExtra("PATH_" + Integer.toString(i), "" + one.path);
            intent.putExtra("NAME_" + Integer.toString(i), one.name);
        }
        startActivityForResult(intent, SUMMARY_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from Summary replaces the selection; a cancel keeps the current picks.
        if (requestCode == SUMMARY_ACTIVITY && resultCode == RESULT_OK) {
            // A missing COUNT reads as 0, which gives an empty selection.
            int count = data.getIntExtra("COUNT", 0);

            Vector<FileProp> files = new Vector<>();
            for(int i=0; i<count; i++){
                String path = data.getStringExtra("PATH_" + Integer.toString(i));
                String name = data.getStringExtra("NAME_" + Integer.toString(i));
                files.add(new FileProp(path, name));
            }

            RecyclerView.Adapter adapter = recycler.getAdapter();
            if(adapter instanceof ImageRecycleAdapter){
                // In a gallery mode the picks take the returned list and the cards show it.
                ImageRecycleAdapter gallery = (ImageRecycleAdapter) adapter;
                gallery.selectedFiles = files;
                // Gallery rows carry their own status, so each file row is re-marked against the
                // returned list. Album rows and not-allowed rows keep their status.
                for(Album row : gallery.rows){
                    if(!row.isDirectory() && row.status != BrowseRow.IS_NOT_ALLOWED)
                        row.status = isSelected(files, row) ? BrowseRow.IS_SELECTED : BrowseRow.IS_NOT_SELECTED;
                }
            }else
                ((BrowseRecycleAdapter) adapter).setSelectedFiles(files);
            adapter.notifyDataSetChanged();
            // Refreshes the badge count in the menu.
            invalidateOptionsMenu();
        }
    }

    private void updateGroupName(String name){
        textGroupName.setText(name);
    }

    /**
     * Asks for the group name using the prompts layout, prefilled with the current name unless the
     * label shows "-". OK stores the text as typed, even when empty, and saveResult later rejects
     * an empty name. Cancel keeps the previous name.
     */
    private void showEditGroupName(){
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.prompts, null);

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        alertDialogBuilder.setView(view);

        final EditText userInput = view.findViewById(R.id.editTextDialogUserInput);
        if(textGroupName.getText().toString().compareTo("-") != 0){
            userInput.setText(textGroupName.getText());
        }

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                groupName = userInput.getText().toString();
                                updateGroupName(groupName);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.create().show();
    }

    /**
     * A null listener means OK just closes the box. The dialog cannot be cancelled, so the
     * listener runs only through the OK button.
     */
    private void showMessage(String msg, DialogInterface.OnClickListener listener){
        if(listener == null){
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss(); //just close the dialog
                }
            };
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.ok),listener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Checks the name in two steps. A null name shows a message whose OK reopens the name editor;
     * an empty name shows an error. Otherwise the result intent carries the group id
     * (INVALID_GROUP_ID for a new group), the name and the picks in the COUNT, PATH_i, NAME_i
     * layout, and the activity finishes.
     */
    public void saveResult() {
        if(groupName == null){
            showMessage("Please input group name", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    showEditGroupName();
                }
            });
            return;
        }

        Uri groupUri = Uri.parse("content://hidefiles/");
        if(groupName.length() < 1){
            showMessage(getString(R.string.error_no_group_name), null);
            return;
        }

        //-- put all data into the result intent
        List<FileProp> files = getSelectedFiles();
        // No action is set; the content Uri only becomes the data of the result intent.
        Intent intent = new Intent(null, groupUri);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_NAME", groupName);
        intent.putExtra("COUNT", files.size());

        //-- save nama file
        for(int i=0; i<files.size(); i++){
            FileProp one = files.get(i);
            intent.putExtra("PATH_" + Integer.toString(i), "" + one.path);
            intent.putExtra("NAME_" + Integer.toString(i), one.name);
        }
        setResult(RESULT_OK, intent);

        finish();
    }


    /**
     * Groups MediaStore rows into albums by bucket id. The first row of a bucket supplies the
     * album name and its full file path, which parseData later cuts down to the folder; each
     * further row of that bucket increments the album's count. For example, rows from buckets A,
     * B, A give two albums, and A's count is raised once. The image or video table follows mode.
     */
    public List<Album> runBrowseRoot(){
        List<Album> rows = new ArrayList<>();
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if(mode == MODE_VID_GALLERY)
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] columns = {MediaStore.Files.FileColumns._ID,MediaStore.Video.Media.BUCKET_ID
                            ,MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                            ,MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(mediaUri, columns, null,null,null);
        List<String> albums = new ArrayList<>();

        if(cursor != null)
        {
            while (cursor.moveToNext())
            {
                Album row = new Album(true, "","");
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));

                row.id = bucketId;
                // The albums list runs parallel to rows, so the index of a bucket id in it is also
                // the index of its Album.
                if (!(albums.contains(bucketId))) {
                    row.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));

                    rows.add(row);
                    albums.add(row.id);
                }else{
                    int idx = albums.indexOf(row.id);
                    rows.get(idx).count++;
                }
            }
            // A null cursor leaves the result empty, which shows an empty album list.
            cursor.close();
        }

        return rows;
    }

    /**
     * Splits a path at the last "/". For example, "/storage/emulated/0/DCIM/a.jpg" gives
     * "/storage/emulated/0/DCIM" with dirOnly, or "a.jpg" without it.
     */
    private String parseData(String data, boolean dirOnly){
        String ret = null;
        Log.i("Beka", "Data: " + data);
        int index = data.lastIndexOf("/");
        if(dirOnly)
            ret = data.substring(0, index);
        else
            ret = data.substring(index+1);

        return ret;
    }

    @Override
    public void onAlbumSelected(Album row, int position) {
        if(row.isDirectory()){
            // An album's path is the full path of its first file, so cutting off the file name
            // leaves the album folder.
            String dir = parseData(row.getPath(), true);

            //-- use task to get the data
            this.task = new BrowseGalleryTask();
            // Cancelling the progress dialog with back cancels the load through the task field.
            showProgressDlg("Loading ... ", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }
            });
            this.task.execute(dir);
        }else if(row.status == BrowseRow.IS_NOT_ALLOWED) {
            //-- status 2: the file belongs to another group
            Toast.makeText(this, "FAILED! The file has been selected by another group.", Toast.LENGTH_SHORT).show();
        } else{
            ImageRecycleAdapter adapter = (ImageRecycleAdapter) recycler.getAdapter();

            // The adapter reports whether the toggle changed anything; only then are the item and
            // the badge redrawn.
            if(adapter.toggleSelectedFile(position)){
                adapter.notifyItemChanged(position);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Stored in progressDlg so that onStop and onPostExecute can dismiss it. It is cancelable by
     * back, and the listener is attached after show.
     */
    private void showProgressDlg(String msg, DialogInterface.OnCancelListener listener){
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(msg);
        progressDlg.setCancelable(true);
        progressDlg.show();
        if(listener != null)
            progressDlg.setOnCancelListener(listener);
    }

    /**
     * A row matches a pick only when both the name and the folder match as exact strings; the
     * compared fields must not be null.
     */
    private boolean isSelected(List<FileProp> files, BrowseRow row){
        boolean ret = false;
        for(FileProp one : files){
            if(one.name.compareTo(row.getName()) == 0 && one.path.compareTo(row.getPath()) == 0){
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Same exact name-and-folder match as isSelected, against the not-allowed files.
     */
    private boolean isNotAllowed(List<MyFile> files, BrowseRow row){
        boolean ret = false;
        for(MyFile one : files){
            if(one.name.compareTo(row.getName()) == 0 && one.path.compareTo(row.getPath()) == 0){
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Loads the pictures or videos of one album folder. The LIKE query on the path also returns
     * files in deeper or similarly named folders, so each row is kept only when its parent folder
     * equals dir exactly, and is marked not-allowed, selected or unselected. The result is false
     * when cancelled. onPostExecute installs a new gallery adapter and sets currentFolder.
     */
    public class BrowseGalleryTask extends AsyncTask<String, Integer, Boolean> {
        public List<Album> rows;
        String dir;

        @Override
        protected Boolean doInBackground(String... data) {
            String WHERE_CLAUSE;
            String DEFAULT_ORDER_BY;
            Uri mediaUri;

            dir = data[0];
            rows = new ArrayList<>();
            List<FileProp> selectFiles = getSelectedFiles();
            List<MyFile> notAllowedFiles =  getNotAllowedFiles();

            //-- query the database
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if(mode == MODE_VID_GALLERY)
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // Rows come back in _ID order, which sets the order of the pictures in the grid.
            DEFAULT_ORDER_BY = MediaStore.Images.Media._ID;
            // The "dir%" pattern matches by prefix. With dir "/x/DCIM" it also returns
            // "/x/DCIM2/b.jpg" and "/x/DCIM/sub/c.jpg", and the exact check on the parent folder
            // drops both.
            WHERE_CLAUSE = MediaStore.Images.Media.DATA +  " like ?";
            Cursor c = getContentResolver().query(mediaUri, null, WHERE_CLAUSE, new String[]{dir + "%"}, DEFAULT_ORDER_BY);

            int dataIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int idIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    //-- get data
                    String filePath = c.getString(dataIndex);
                    Album alb = new Album(false, parseData(filePath, false), parseData(filePath, true));

                    if(dir.compareTo(alb.getPath()) == 0) {
                        //-- status: 2 = other group, 0 = selected, 1 = not selected
                        if (isNotAllowed(notAllowedFiles, alb)) {
                            alb.status = BrowseRow.IS_NOT_ALLOWED;
                        } else if (isSelected(selectFiles, alb)) {
                            alb.status = BrowseRow.IS_SELECTED;
                        } else {
                            alb.status = BrowseRow.IS_NOT_SELECTED;
                        }

                        rows.add(alb);
                    }

                    // Cancellation is checked after every row; the cursor is closed before
                    // returning false.
                    if(isCancelled() == true) {
                        c.close();
                        return false;
                    }

                } while (c.moveToNext());
            }
            c.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed whatever the result.
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }

            if(result) {
                //-- show the recycle
                ImageRecycleAdapter adapter = new ImageRecycleAdapter(BrowsingActivity.this);
                // The lists are read from the album-level adapter still installed, and the same
                // list objects go to the new adapter.
                adapter.notAllowedFiles = getNotAllowedFiles();
                adapter.selectedFiles = getSelectedFiles();

                adapter.rows = rows;
                adapter.setOnAlbumRecyclerListener(BrowsingActivity.this);

                recycler.setAdapter(adapter);
                // Set only after the new adapter is in place. A non-null value tells back() that
                // an album is open.
                currentFolder = dir;
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("MODE", mode);

        Gson gson = new Gson();
        List<FileProp> selFiles = getSelectedFiles();

        String jsonSel = gson.toJson(selFiles);
        outState.putString("SELECTED", jsonSel);

        List<MyFile> notAllowedFiles = getNotAllowedFiles();
        String jsonDis = gson.toJson(notAllowedFiles);
        outState.putString("NOTALLOWED", jsonDis);

        // In list and grid mode the adapter keeps the folder that the user opened.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // In gallery modes the activity's own field is saved: null at the album list, or the
        // folder of the open album.
        outState.putString("CURRENT", adapter instanceof BrowseRecycleAdapter ? ((BrowseRecycleAdapter) adapter).currentFolder : currentFolder);
        outState.putString("NAME", groupName);
        outState.putInt("ID", groupId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mode = savedInstanceState.getInt("MODE");
        Gson gson = new Gson();
        // A TypeToken keeps the list's element type, which Gson needs to build FileProp objects
        // instead of generic maps.
        Type listType = new TypeToken<List<FileProp>>() {}.getType();
        List<FileProp> selFiles = gson.fromJson(savedInstanceState.getString("SELECTED"), listType);
        List<MyFile> notAllowedFiles = gson.fromJson(savedInstanceState.getString("NOTALLOWED"), new TypeToken<List<MyFile>>() {}.getType());
        currentFolder = savedInstanceState.getString("CURRENT");

        //-- restore the adapter
        setAdapter(selFiles, notAllowedFiles);

        //-- group name
        groupName = savedInstanceState.getString("NAME");
        if(groupName != null)
            updateGroupName(groupName);

        // A missing "ID" key reads as 0.
        groupId = savedInstanceState.getInt("ID");

    }
}
