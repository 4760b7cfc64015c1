/*
 * Lists the saved groups of hidden files from the database and lets the user add, edit, view,
 * delete, hide or unhide them. Adding or editing ends in onActivityResult. There the PATH_n/NAME_n
 * extras returned by BrowsingActivity become MyFile records, which are passed to Hide, written to
 * the database and then refreshed in the media index by refreshMediaStore. Tapping a group writes
 * its toggled status first, then moves its files in the matching direction. A tap past the last
 * group opens the recovery flow: confirmRecovery, then performRecovery, then Recover. The one
 * MyDBAdapter is opened and closed around each database step rather than held open.
 */
package com.tellavel.tools.hidefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.adapter.RGroupAdapter;
import com.tellavel.tools.hidefiles.db.MyDBAdapter;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.prop.Cipher;
import com.tellavel.tools.hidefiles.prop.FileProp;
import com.tellavel.tools.hidefiles.prop.Hide;
import com.tellavel.tools.hidefiles.prop.HideFilter;
import com.tellavel.tools.hidefiles.prop.Recover;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class MainActivity extends AppCompatActivity implements RGroupAdapter.RAdapterClickListener {
    /**
     * Replaced in onCreate by the STORAGE extra; HIDDEN_DIR and RECOVERY_DIR are appended to it,
     * so with this default the folders are "/sdcard/hfile" and "/sdcard/hfile-recover".
     */
    public String PARENT_DIR = "/sdcard";
    RecyclerView rv;
    public static String HIDDEN_DIR = "/hfile";
    public static String RECOVERY_DIR = "/hfile-recover";

    /**
     * Request codes that tell replies apart in onActivityResult and onRequestPermissionsResult.
     * Adding and editing both launch BrowsingActivity with BROWSE_ACTIVITY, so both come back
     * through the same branch.
     */
    private static final int BROWSE_ACTIVITY = 100;
    private static final int VIEW_ACTIVITY = 101;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Created once in onCreate; each method that reads or writes opens it and closes it again, so
     * it is not left open between user actions.
     */
    private MyDBAdapter dba;
    private int popupPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Every screen started from here gets this same value as its own STORAGE extra, so they
        // all work under one root.
        PARENT_DIR = i.getStringExtra("STORAGE");

        setContentView(R.layout.activity_main);

        Button buttonAdd = findViewById(R.id.btn_add);
        // The user must accept a warning dialog before startAddActivity runs. That call can still
        // stop at the permission request instead of opening the browser.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start browse activity
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Warning")
                        .setMessage(getString(R.string.warning))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // start browse activity
                                startAddActivity();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        Button buttonSetting = findViewById(R.id.btn_setting);
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start setting activity
                Intent i = new Intent(MainActivity.this, MainSetting.class);
                i.putExtra("STORAGE", PARENT_DIR);
                startActivity(i);
            }
        });

        Button buttonLogout = findViewById(R.id.btn_logout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen from the back stack, so pressing Back in HideFiles
                // does not return to the group list.
                Intent i = new Intent(MainActivity.this, HideFiles.class);
                startActivity(i);
                finish();
            }
        });

        rv = findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // show all records from db groups
        dba = new MyDBAdapter(this);
        try {
            dba.open();

            // Recovery is offered only when the disk holds more matching files than the database
            // tracks. For example, 5 on disk against 3 tracked enables it, while 3 against 3 does
            // not.
            int trackedFilesCount = dba.countHiddenFiles();       // taken from db
            int hiddenFilesCount = countHiddenFiles();
            boolean recoveryEnabled = hiddenFilesCount > trackedFilesCount;

            Vector<MyGroup> data = dba.loadGroupsData(PARENT_DIR);

            RGroupAdapter adapter = new RGroupAdapter(recoveryEnabled, data);
            adapter.setOnClickListener(this);
            rv.setAdapter(adapter);

        } finally {
            // The finally closes the database even if loading throws. A RuntimeException from
            // close itself is swallowed, so an exception from the try block is the one that
            // propagates.
            try {
                dba.close();
            } catch (RuntimeException e) { }
        }

        // AdView
        AdView av = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        // Ad load results are only logged under the tag "Test"; nothing else on the screen reacts
        // to them.
        av.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Test", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Test", "onAdFailedToLoad "+errorCode);
            }
        });
    }

    /**
     * Without write permission this only asks for it. onRequestPermissionsResult calls back here
     * after a grant, and that second pass opens BrowsingActivity with no GROUP_ID, which means a
     * new group.
     */
    public void startAddActivity() {
        // Permission Check
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

        }
        else {
            // start browse activity
            Intent i = new Intent(MainActivity.this, BrowsingActivity.class);
            i.putExtra("STORAGE", PARENT_DIR);
            startActivityForResult(i, BROWSE_ACTIVITY);
        }
    }

    /**
     * A missing or unreadable folder makes listFiles return null, which counts as 0. The root of
     * primary external storage is scanned only when PARENT_DIR + HIDDEN_DIR yields nothing.
     */
    private int countHiddenFiles() {
        int count = 0;
        String path = PARENT_DIR + HIDDEN_DIR;

        File target = new File(path);
        HideFilter hf = new HideFilter();
        File[] targetDirFiles = target.listFiles(hf);
        if (targetDirFiles != null) {
            count = targetDirFiles.length;
        }

        // Files in the fallback root are counted only when the first folder gave zero, so the
        // result always comes from exactly one of the two folders.
        if (count == 0) {
            String emulated = Environment.getExternalStorageDirectory().getPath();
            File[] hiding_files = new File(emulated).listFiles(hf);
            if (hiding_files != null) {
                count += hiding_files.length;
            }
        }

        return count;
    }

    /**
     * Runs on the UI thread. Each source folder is restored into the recovery folder under its own
     * root, so files found in the fallback root go to external storage + RECOVERY_DIR, not
     * PARENT_DIR.
     */
    private void performRecovery() {
        dba.open();
        Vector<MyFile> trackedFiles = dba.loadAllHiddenFilesData();
        dba.close();

        String extraTargetPath = PARENT_DIR + HIDDEN_DIR;
        File target = new File(extraTargetPath);
        // The first folder is filtered with the database's tracked files. The second listing below
        // uses a filter built without that list.
        HideFilter hf = new HideFilter(trackedFiles);
        File[] targetDirFiles = target.listFiles(hf);
        Recover r = new Recover(MainActivity.this, targetDirFiles);
        r.process(PARENT_DIR + RECOVERY_DIR);

        // also try to recover from emulated path, if there are any files
        String emulated = Environment.getExternalStorageDirectory().getPath();
        File[] hiding_files = new File(emulated).listFiles(new HideFilter());
        r = new Recover(MainActivity.this, hiding_files);
        r.process(Environment.getExternalStorageDirectory().getPath() + RECOVERY_DIR);
    }

    private void confirmRecovery() {
        String message = "Perform recovery?\n(Will take some time)";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means Back cannot close the dialog, so only No or OK closes it. OK
        // dismisses first and then runs performRecovery on the UI thread.
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int id) {
                        dia.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int id) {
                        dia.dismiss();
                        performRecovery();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only totalSuccess appears in the message; mode, hide and totalProc are not read.
     */
    public void reportHideProcess(int mode, boolean hide, int totalProc, int totalSuccess) {
        // report number of recovered files in a dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String path = PARENT_DIR + RECOVERY_DIR;
        String message = Integer.toString(totalSuccess) + " file(s) are recovered, please check '" + path + "' folder";
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int id) {
                        dia.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        // disable recovery button
        RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
        // Clearing recover and setting the same adapter again makes the list rebind with recovery
        // turned off.
        adapter.recover = false;
        rv.setAdapter(adapter);
    }

    /**
     * Deletes the MediaStore rows whose DATA column matches the file. It tries the canonical path
     * first, then the absolute path, but only if the first delete removed nothing and the two
     * paths differ. This covers a path such as one under a symlinked folder, where the two
     * spellings can differ.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If canonical resolution fails, the absolute path is used for the first delete, so
            // the second attempt is skipped.
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * A position at or past the end of data is treated as the recovery entry; any other position
     * toggles that group.
     */
    @Override
    public void onItemClicked(int position) {
        RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
        if (position >= adapter.data.size()) {
            // if position is last item of adapter, start recovery process
            confirmRecovery();
        }
        else {
            // hide/restore
            MyGroup mg = adapter.data.get(position);

            // toggle status
            mg.toggleStatus();

            // update status of the group
            dba.open();
            // The new status is stored before any files move, and the list is reloaded from the
            // database so the row shows it.
            dba.updateGroupById(mg);
            adapter.data = dba.loadGroupsData(PARENT_DIR);
            rv.setAdapter(adapter);

            // load all files associated with the group
            Vector<MyFile> files = dba.loadFilesData(mg.id);

            // hide/unhide all files associated with the group
            Hide hd = new Hide(MainActivity.this, Hide.SECURE_NORMAL, files);
            int cnt = 0;
            // The toggled status picks the direction: STATUS_INVISIBLE hides the files, and any
            // other status restores them.
            if (mg.status == MyGroup.STATUS_INVISIBLE) {
                cnt = hd.HideIt(true);
                Toast.makeText(MainActivity.this, String.format("%d files are set as HIDDEN file", cnt), Toast.LENGTH_SHORT).show();
            }
            else {
                cnt = hd.HideIt(false);
                Toast.makeText(MainActivity.this, String.format("%d files are set to VISIBLE", cnt), Toast.LENGTH_SHORT).show();
            }

            // Runs after HideIt, so the group's original paths are dropped from the media index
            // and rescanned once the files have moved.
            refreshMediaStore(mg.status == MyGroup.STATUS_INVISIBLE, files);

            dba.close();
        }
    }

    /**
     * View, edit and delete all refuse a group in STATUS_INVISIBLE and only show a toast.
     */
    private void contextView(int position) {
        RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
        MyGroup mg = adapter.data.get(position);
        if (mg.status == MyGroup.STATUS_INVISIBLE) {
            Toast.makeText(MainActivity.this, "FAILED! You should set " + mg.name + " to VISIBLE first!", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(MainActivity.this, Summary.class);
            i.putExtra("STORAGE", PARENT_DIR);

            dba.open();
            Vector<MyFile> vFiles = dba.loadFilesData(mg.id);
            dba.close();

            i.putExtra("VIEW", true);
            // Files go out as COUNT plus numbered extras, the same scheme onActivityResult reads
            // back from BrowsingActivity. For example, two files give PATH_0, NAME_0, PATH_1 and
            // NAME_1.
            i.putExtra("COUNT", vFiles.size());
            for (int u = 0; u < vFiles.size(); u++) {
                MyFile mf = vFiles.elementAt(u);
                // Appending "" makes the value a String, so a null path is sent as the text
                // "null".
                i.putExtra("PATH_" + Integer.toString(u), mf.path + "");
                i.putExtra("NAME_" + Integer.toString(u), mf.name);
            }

            startActivityForResult(i, VIEW_ACTIVITY);
        }
    }

    private void contextEdit(int position) {
        RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
        MyGroup mg = adapter.data.get(position);
        if (mg.status == MyGroup.STATUS_INVISIBLE) {
            Toast.makeText(MainActivity.this, "FAILED! You should set " + mg.name + " to VISIBLE first!", Toast.LENGTH_SHORT).show();
        } else {
            // start browse activity
            Intent i = new Intent(MainActivity.this, BrowsingActivity.class);
            // When a GROUP_ID other than INVALID_GROUP_ID comes back, onActivityResult updates
            // that group instead of inserting a new one.
            i.putExtra("GROUP_ID", mg.id);
            i.putExtra("GROUP_NAME", mg.name);
            i.putExtra("STORAGE", PARENT_DIR);
            startActivityForResult(i, BROWSE_ACTIVITY);
        }
    }

    private void contextDelete(int position) {
        RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
        MyGroup mg = adapter.data.get(position);
        if (mg.status == MyGroup.STATUS_INVISIBLE) {
            Toast.makeText(MainActivity.this, "FAILED! You should set " + mg.name + " to VISIBLE first!", Toast.LENGTH_SHORT).show();
        } else {
            // delete group and all file under this group
            dba.open();
            // Only database rows are removed here, the group first and then its file records; no
            // file on disk is touched.
            dba.deleteGroupById(mg.id);
            dba.deleteFilesByGroupId(mg.id);
            adapter.data = dba.loadGroupsData(PARENT_DIR);
            dba.close();

            rv.setAdapter(adapter);

            Toast.makeText(MainActivity.this, mg.name + " is deleted!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMenuClicked(int menuItemId, int position) {
        // Menu ids not listed here are ignored.
        switch (menuItemId) {
            case R.id.popup_view:
                contextView(position);
                break;
            case R.id.popup_edit:
                contextEdit(position);
                break;
            case R.id.popup_delete:
                contextDelete(position);
                break;
            default:
                break;
        }
    }

    /**
     * The hide argument is not read; both directions do the same work. Each path is folder + "/" +
     * name, so "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg".
     */
    private void refreshMediaStore(Boolean hide, Vector<MyFile> files) {
        String[] paths = new String[files.size()];
        for (int k = 0; k < files.size(); k++) {
            MyFile mf = files.elementAt(k);
            paths[k] = mf.path + "/" + mf.name;
            deleteFileFromMediaStore(getContentResolver(), new File(paths[k]));
        }

        try {
            // The scan callback is empty, so the scan and the ACTION_MEDIA_MOUNTED broadcast are
            // not awaited. Any exception they throw is only printed.
            MediaScannerConnection.scanFile(MainActivity.this,
                    paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from BrowsingActivity are handled; results from VIEW_ACTIVITY
        // and cancelled results are ignored.
        if ((requestCode == BROWSE_ACTIVITY) && (resultCode == Activity.RESULT_OK)) {
            Vector<FileProp> selected = new Vector<FileProp>();
            // A missing GROUP_ID gives INVALID_GROUP_ID, meaning a new group. A missing COUNT
            // gives 0 files.
            int gid = data.getIntExtra("GROUP_ID", MyGroup.INVALID_GROUP_ID);
            String gname = data.getStringExtra("GROUP_NAME");
            int cnt = data.getIntExtra("COUNT", 0);
            for (int u = 0; u < cnt; u++) {
                String path = data.getStringExtra("PATH_" + Integer.toString(u));
                String name = data.getStringExtra("NAME_" + Integer.toString(u));
                selected.add(new FileProp(path, name));
            }

            // encrypt file based on selected
            // create group file

            try {
                dba.open();

                // Every group saved here starts as STATUS_INVISIBLE, because its files are hidden
                // a few steps later.
                MyGroup newMyGroup = new MyGroup(gid, gname, MyGroup.STATUS_INVISIBLE, PARENT_DIR);
                if (gid == MyGroup.INVALID_GROUP_ID) {
                    // add new group
                    gid = (int) dba.insertGroup(newMyGroup);
                    newMyGroup.id = gid;

                    if (gid != -1) {
                        final RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
                        adapter.data.add(newMyGroup);
                        rv.setAdapter(adapter);
                    }
                } else {
                    // update existing group, plus all the existing files
                    int result = dba.updateGroupById(newMyGroup);
                    if (result > 0) {
                        // delete all associated files
                        dba.deleteFilesByGroupId(gid);

                        // update gui
                        final RGroupAdapter adapter = (RGroupAdapter) rv.getAdapter();
                        adapter.data = dba.loadGroupsData(PARENT_DIR);
                        rv.setAdapter(adapter);
                    }
                }

                // insert files in group
                if (gid != -1) {
                    Vector<MyFile> vMyFile = new Vector<MyFile>();
                    String displayHiddenPath = PARENT_DIR;

                    // Every file in the batch is recorded with the same display folder, PARENT_DIR
                    // + HIDDEN_DIR.
                    displayHiddenPath += HIDDEN_DIR; // default

                    for (int k = 0; k < selected.size(); k++) {
                        FileProp ff = selected.elementAt(k);
                        // The Cipher.cipher result for the name is stored in the file record next
                        // to the real name and path.
                        String m = Cipher.cipher(ff.name);
                        MyFile mf = new MyFile(MyFile.INVALID_FILE_ID, gid, ff.name, ff.path, m, displayHiddenPath, "");
                        vMyFile.addElement(mf);
                    }

                    // perform the operation
                    Hide hd = new Hide(MainActivity.this, Hide.SECURE_NORMAL, vMyFile);
                    // Files are moved before their records are inserted, and the count HideIt
                    // returns is not checked here.
                    hd.HideIt(true);

                    long r = dba.insertFiles(vMyFile);
                    // The success dialog depends only on insertFiles not returning -1. The media
                    // refresh below runs in either case.
                    if (r != -1) {
                        // display successful creation screen
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.create_done)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dia, int id) {
                                        dia.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    refreshMediaStore(true, vMyFile);
                } else {
                    Toast.makeText(MainActivity.this, "FAILED to create/update " + gname, Toast.LENGTH_SHORT).show();
                }
            }
            finally {
                // Closes the database even if hiding or inserting throws.
                dba.close();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Start browser
                    startAddActivity();

                } else {

                    // A denial only shows a message dialog; the permission is not requested again
                    // until Add is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.write_permission);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }
}
