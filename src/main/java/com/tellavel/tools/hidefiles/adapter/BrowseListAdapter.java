/*
 * Fills a list or grid view with either a folder listing or a media gallery, and tracks which
 * files the user has picked. In list mode, browseTo fills rows from the file system with folders
 * before files, and getView draws them with file, folder or up icons. In the gallery modes, the
 * caller supplies galleryRows through setGalleryData, and getView draws cached thumbnails,
 * starting a ThumbTask for any that are missing. The mode field decides which vector getCount,
 * getRow and getView read. Both modes share the selection vector and the not-allowed list, whose
 * entries are matched by path and name.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavel.tools.hidefiles.BrowsingActivity;
import com.tellavel.tools.hidefiles.R;
import com.tellavel.tools.hidefiles.custom.ViewHolder;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.prop.FileProp;

import java.io.File;
import java.util.Vector;

public class BrowseListAdapter extends ArrayAdapter<Object>{
	protected Vector<BrowseRow> rows;
	protected Vector<GalleryProp> galleryRows;
	/**
	 * Files picked by the user, matched by path and name. browseTo never clears this, so
	 * selections persist across folders.
	 */
	private Vector<FileProp> selectedFile;
	/**
	 * An entry blocks selection only when its groupId differs from this adapter's groupId.
	 */
	private Vector<MyFile> notAllowedFile;
	/**
	 * Positions drawn with the not-allowed mark. getView appends to it on every bind of such a row
	 * and only browseTo empties it, so a position can appear more than once.
	 */
	private Vector<Integer> notAllowedFileIndex;
	private int groupId;
	public String PARENT_DIR;
	public String currentFolder;
	private Context context;
	public static final int IS_SELECTED = 0, IS_NOT_SELECTED = 1,IS_NOT_ALLOWED = 2;
	public boolean onlySdcard;
	/**
	 * Screen width in pixels, read once in the constructor. Gallery cells and thumbnails are sized
	 * to width / 3.6.
	 */
	int width;
	// 10: file browsing, 12: image gallery, 13: video gallery
	public int mode;
	/**
	 * When true, recycleBitmap leaves cached icons in place.
	 */
	public boolean galleryRoot;
	public int countImage;
	
	public BrowseListAdapter(Context context, int textViewResourceId, boolean onlySdcard, String PARENT_DIR) {
		super(context, textViewResourceId);
		this.PARENT_DIR = PARENT_DIR;
		this.context = context;
		rows = new Vector<BrowseRow>();
		selectedFile = new Vector<FileProp>();
		notAllowedFile = new Vector<MyFile>();
		notAllowedFileIndex = new Vector<Integer>();
		groupId = MyGroup.INVALID_GROUP_ID;
		mode = BrowsingActivity.MODE_LIST;
		this.onlySdcard = onlySdcard;
		galleryRows = new Vector<GalleryProp>();
		
		// The cast means the adapter must be built with an Activity, or a ClassCastException is
		// thrown here.
		DisplayMetrics display = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(display);
		width = display.widthPixels;
		
		countImage = 0;
	}
	
	public void setGroupId(int id){
		this.groupId = id;
	}
	
	public boolean browseTo(String pathName){
		boolean isPermitted = true;
		Log.i("Test", "Browse to: " + pathName);

		File currentPath = new File(pathName);		
		// currentFolder is set and the vectors are cleared before the path is checked, so a failed
		// or non-directory path still becomes the current folder.
		currentFolder = pathName;
		rows.removeAllElements();
		notAllowedFileIndex.removeAllElements();
		
		if(currentPath.isDirectory())
		{
			// The root has no parent, so only other paths get the "..." row. It carries the parent
			// path and must come first for the sort and getView to treat it as the up entry.
			if(pathName.compareTo("/") != 0)
			{
				rows.add(new BrowseRow(true, "...", currentPath.getParent()));				
			}
			
			File[] listFiles = currentPath.listFiles();
			
			//Browsing to a folder that is restricted
			if(listFiles == null)
			{
				// listFiles returns null when the folder cannot be read. rows then holds only the
				// up entry, if there is one.
				return false;
			}
			// Folders are added before files so the sort can find the boundary between them. Each
			// child row stores the containing folder as its path, not its own full path.
			for(int i = 0; i < listFiles.length; i++)
			{
				if(listFiles[i].isDirectory()){
					rows.add(new BrowseRow(true, listFiles[i].getName(), currentPath.getAbsolutePath()));		
				}
			}
			for(int i = 0; i < listFiles.length; i++)
			{
				if(listFiles[i].isFile())
				{
					String fileName = listFiles[i].getName();
					int dotLoc = fileName.lastIndexOf('.');
					// Only names containing a dot are listed: "notes" is skipped, while "a.txt"
					// and ".hidden" (dot at index 0) are kept.
					if(dotLoc != -1)
					{
						rows.add(new BrowseRow(false, listFiles[i].getName(), currentPath.getAbsolutePath()));	
					}
				}
			}
			
			rows = sortVectorByAlphabet(rows);
		}
		// isPermitted never changes, so every path except an unreadable folder returns true,
		// including a non-directory path, which leaves rows empty.
		return isPermitted;
	}
	
	/**
	 * Expects all directories before all files, as browseTo builds them. Insertion sort,
	 * case-insensitive. Equal names keep their input order. A leading "..." row stays first.
	 */
	protected Vector<BrowseRow> sortVectorByAlphabet(Vector<BrowseRow> rows){
		Vector<BrowseRow> newVector = new Vector<BrowseRow>();
		
		int i;
		// limitDir ends as the number of leading folder rows, or the full size if there are no
		// files.
		int limitDir = rows.size();
		
		for(i = 0; i < rows.size(); i++){
			if(rows.elementAt(i).isDirectory() == false){
				limitDir = i;
				break;
			}
		}	
		
		//loop for folder
		for(i = 0; i < limitDir; i++)
		{
			BrowseRow tmp = rows.elementAt(i);
			boolean flag = false;
			// The start index is checked on the input rather than on newVector. When the input
			// begins with "...", that row is placed first on the first pass, and later scans skip
			// index 0. Example: ["...", "b", "A"] becomes ["...", "A", "b"].
			for(int j = rows.elementAt(0).getName().compareTo("...") == 0 ? 1 : 0; j < newVector.size(); j++)
			{
				String current = newVector.elementAt(j).getName();
				if(tmp.getName().compareToIgnoreCase(current) < 0)
				{
					newVector.add(j, tmp);
					flag = true;
					break;
				}
			}
			if(flag == false){
				newVector.add(tmp);
			}
		}
		
		//loop for files
		for(i = limitDir; i < rows.size(); i++)
		{
			BrowseRow tmp = rows.elementAt(i);
			boolean flag = false;
			// newVector holds exactly limitDir folders at this point, so files are inserted only
			// among files and always after all folders.
			for(int j = limitDir; j < newVector.size(); j++)
			{
				String current = newVector.elementAt(j).getName();
				if(tmp.getName().compareToIgnoreCase(current) < 0)
				{
					newVector.add(j, tmp);
					flag = true;
					break;
				}
			}
			if(flag == false){
				newVector.add(tmp);
			}
		}
		
		return newVector;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowViewToUse = convertView;
		// The layout is fixed when a view is first inflated, and recycled views keep it, whatever
		// the current mode. Gallery cells get their square size again on each bind below.
		if(rowViewToUse == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			if(mode == BrowsingActivity.MODE_LIST)
				rowViewToUse = inflater.inflate(R.layout.row, null);
			else
				rowViewToUse = inflater.inflate(R.layout.cell, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = rowViewToUse.findViewById(R.id.text);
			viewHolder.image = rowViewToUse.findViewById(R.id.icon);
			viewHolder.mark = rowViewToUse.findViewById(R.id.mark);
			
			if(mode == BrowsingActivity.MODE_IMG_GALLERY || mode == BrowsingActivity.MODE_VID_GALLERY){
				// Example: on a 1080-pixel-wide screen, each thumbnail and its mark overlay become
				// 300 by 300 pixels.
				double divisor = 3.6;
				
				android.view.ViewGroup.LayoutParams param = viewHolder.image.getLayoutParams();
				param.width =  (int)(width / divisor);
				viewHolder.image.getLayoutParams().height = viewHolder.image.getLayoutParams().width;

				viewHolder.mark.getLayoutParams().width =  viewHolder.image.getLayoutParams().width;
				viewHolder.mark.getLayoutParams().height =  viewHolder.image.getLayoutParams().width;
			}
			rowViewToUse.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder)rowViewToUse.getTag();
		
		// Recording the bound position lets a pending ThumbTask tell whether this holder has since
		// been reused for another item.
		holder.position = position;

		// A recycled view keeps the mark visibility from whatever it showed before, so the mark is
		// hidden first.
		holder.mark.setVisibility(View.INVISIBLE);

		// An up entry sets its image to wrap-content, so a cell recycled from it is made square again.
		if(mode == BrowsingActivity.MODE_IMG_GALLERY || mode == BrowsingActivity.MODE_VID_GALLERY)
			holder.image.getLayoutParams().width = holder.image.getLayoutParams().height = (int)(width / 3.6);

		if(mode != BrowsingActivity.MODE_IMG_GALLERY && mode != BrowsingActivity.MODE_VID_GALLERY){
			
			BrowseRow row = rows.elementAt(position);
			
			boolean isFileSelected = false;
			boolean isFileNotAllowed = false;
			
			if(row.isDirectory() == false)
			{		
				holder.image.setImageResource(R.drawable.file_icon);
				
				// Selection takes priority over the not-allowed mark: the group check runs only
				// when the file is not selected.
				for(int i = 0; i < selectedFile.size(); i++){
					FileProp newFile = selectedFile.elementAt(i);
					if(row.getPath().compareTo(newFile.path) == 0 && row.getName().compareTo(newFile.name) == 0){
						isFileSelected = true;
						break;
					}
				}
				
				if(isFileSelected){
					holder.mark.setImageResource(R.drawable.mark_yes);
					holder.mark.setVisibility(View.VISIBLE);
				}else{
					for(int i = 0; i < notAllowedFile.size(); i++){
						MyFile newFile = notAllowedFile.elementAt(i);
						if(newFile.groupId != groupId){
							if(row.getPath().compareTo(newFile.path) == 0 && row.getName().compareTo(newFile.name) == 0){
								isFileNotAllowed = true;
								break;
							}
						}
					}
					
					if(isFileNotAllowed){
						notAllowedFileIndex.add(new Integer(position));
						holder.mark.setImageResource(R.drawable.mark_no);
						holder.mark.setVisibility(View.VISIBLE);						
					}										
				}				
			}
			else
			{			
				//Display up directory icon
				if(position == 0 && row.getName().compareTo("...") == 0){
					holder.image.setImageResource(R.drawable.folder_up_icon);
				}else{					
					holder.image.setImageResource(R.drawable.folder_icon);
				}
			}
			
			holder.text.setText(row.getName());
		}else{
			// In the gallery modes the position indexes galleryRows. An up entry is either a
			// directory named "..." at position 0 or a non-directory with isBack set.
			final GalleryProp prop = galleryRows.elementAt(position);
			boolean isNotAllowed = false;
			boolean isFileSelected = false;
			
			if(prop.isDirectory() == true){
				if(position == 0 && prop.getName().compareTo("...") == 0){
					holder.image.setImageResource(R.drawable.folder_up_icon);
					// The up icon is shown at its natural size.
					holder.image.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}else{
					holder.image.setImageBitmap(prop.icon);
				}
				
			}
			
			else{							
				if(prop.isBack == true){
					if(prop.icon != null){
						holder.image.setImageBitmap(prop.icon);
					}else{
						holder.image.setImageResource(R.drawable.folder_up_icon);
						holder.image.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}					
				}else{
					// A cached icon is reused. Otherwise a placeholder is shown and a ThumbTask
					// fetches the thumbnail and stores it in prop.icon.
					if(prop.icon != null){
						holder.image.setImageBitmap(prop.icon);					
					}else{
						Log.i("Beka", "NULL: " + position);
	
						holder.image.setImageResource(R.drawable.no_thumb);								
																												
						// The current mode is passed as the task parameter and selects the image
						// or video thumbnail store.
						new ThumbTask(context, holder, position, galleryRows, width).execute(mode);
					}
					
					// Selection marks follow the list rules, but entries with isBack set never get
					// a mark.
					for(int i = 0; i < selectedFile.size(); i++){
						FileProp newFile = selectedFile.elementAt(i);
						if(prop.getPath().compareTo(newFile.path) == 0 && prop.getName().compareTo(newFile.name) == 0){
							isFileSelected = true;
							break;
						}
					}
					
					if(isFileSelected){
						holder.mark.setImageResource(R.drawable.mark_yes);
						holder.mark.setVisibility(View.VISIBLE);
					}else{					
						for(int i = 0; i < notAllowedFile.size(); i++){
							MyFile newFile = notAllowedFile.elementAt(i);
							if(newFile.groupId != groupId){
								if(prop.getPath().compareTo(newFile.path) == 0 && prop.getName().compareTo(newFile.name) == 0){
									isNotAllowed = true;
									break;
								}
							}
						}					
						
						if(isNotAllowed){
							notAllowedFileIndex.add(new Integer(position));
							
							holder.mark.setImageResource(R.drawable.mark_no);
							holder.mark.setVisibility(View.VISIBLE);						
						}
					}
				}
				
			}
			
			holder.text.setText(prop.getName());
			
		}
		
		return rowViewToUse;
	}
	
	@Override
	public int getCount() {
		// mode picks the source vector, so switching mode changes the count even if the matching
		// data was never supplied.
		if(mode != BrowsingActivity.MODE_IMG_GALLERY && mode != BrowsingActivity.MODE_VID_GALLERY){
			Log.i("Test", "Row size: " + rows.size());
			return rows.size();
		}else{
			Log.i("Test", "Gallery Size: " + galleryRows.size());
			return galleryRows.size();
		}
	}
	
	/**
	 * In the gallery modes the returned element is a GalleryProp seen as a BrowseRow.
	 */
	public BrowseRow getRow(int index){
		if(mode != BrowsingActivity.MODE_IMG_GALLERY && mode != BrowsingActivity.MODE_VID_GALLERY)
			return rows.elementAt(index);
		else
			return galleryRows.elementAt(index);
	}	
	
	/**
	 * Works on rows only, never galleryRows. Files already selected are skipped, so repeated
	 * calls add no duplicates. Returns only the number added by this call.
	 */
	public int selectAll()
	{
		int counter = 0;
		for(int i = 0; i < rows.size(); i++){
			BrowseRow row = rows.elementAt(i);
			
			//If the selected row is not a folder
			if(row.isDirectory() == false){
				String name = row.getName();
				String path = row.getPath();	
				
				//Not allowed to copy/move the file that's encrypted in other groups
				boolean selected = true;
				// Both scans run to the end without stopping, and any match clears selected.
				for(int j = 0; j < notAllowedFile.size(); j++){
					MyFile file  = notAllowedFile.elementAt(j);
					if(file.groupId != groupId){//No need to check encrypted file in the current group
						if(name.compareTo(file.name) == 0 && path.compareTo(file.path) == 0){
							selected = false;
						}
					}
				}
				for(int j = 0; j < selectedFile.size(); j++){
					if(name.compareTo(selectedFile.elementAt(j).name) == 0 && path.compareTo(selectedFile.elementAt(j).path) == 0){
						selected = false;
					}
				}
				
				if(selected){
					counter++;
					selectedFile.add(new FileProp(row.getPath(), row.getName()));
				}
			}
		}		
		
		return counter;
	}
	
	public void deselectAll(){
		selectedFile.removeAllElements();
	}
	
	/**
	 * Toggle the selection of a file.
	 * @param path
	 * @param name
	 * @return IS_SELECTED if the file is now selected, IS_NOT_SELECTED if it was deselected, IS_NOT_ALLOWED if it's encrypted in another group
	 */
	public int toggleSelectedFile(String path, String name){
		// A blocked file is rejected before the selection is examined, so it is neither added nor
		// removed.
		for(int i = 0; i < notAllowedFile.size(); i++){
			MyFile file  = notAllowedFile.elementAt(i);
			if(file.groupId != groupId){ //No need to check encrypted file in the current group
				if(name.compareTo(file.name) == 0 && path.compareTo(file.path) == 0){
					return IS_NOT_ALLOWED;
				}
			}
		}
		
		boolean isFileSelected = false;
		// Only the first match is removed, and the break stops the loop before it reads the
		// shifted indexes.
		for(int i = 0; i < selectedFile.size(); i++){
			FileProp newFile = selectedFile.elementAt(i);
			if(name.compareTo(newFile.name) == 0 && path.compareTo(newFile.path) == 0){
				isFileSelected = true;
				selectedFile.removeElementAt(i);
				break;
			}
		}
		
		//Add to selection if the file was not selected, otherwise it has just been deselected
		if(isFileSelected == false){
			selectedFile.add(new FileProp(path, name));
		}
				
		// Example: a file not in selectedFile is added and IS_SELECTED is returned. A second call
		// with the same path and name removes it and returns IS_NOT_SELECTED.
		return isFileSelected ? IS_NOT_SELECTED : IS_SELECTED;
	}	
		
	/**
	 * Returns the adapter's own vector, so changes made by the caller alter what getView marks.
	 */
	public Vector<FileProp> getSelectedFiles(){
		return selectedFile;
	}
	
	/**
	 * Stores the given vector itself, so the caller and the adapter share one selection from then
	 * on.
	 */
	public void setSelectedFiles(Vector<FileProp> _files){
		selectedFile = _files;
	}
	
	public void setNotAllowedFiles(Vector<MyFile> files){
		notAllowedFile = files;
	}
	
	public Vector<Integer> getNotAllowedFilesIndex(){
		return notAllowedFileIndex;
	}
	
	/**
	 * Replaces only the reference. Running ThumbTasks keep the vector they were given and store
	 * thumbnails there.
	 */
	public void setGalleryData(Vector<GalleryProp> list){
		galleryRows = list;
	}
	
	/**
	 * Only the cached reference is dropped, so the next bind of that position shows the
	 * placeholder and fetches the thumbnail again. Positions past the end are ignored.
	 */
	public void recycleBitmap(int position){		
		if(galleryRoot == false) {
			if(galleryRows.size() > position && galleryRows.elementAt(position).icon != null){	
				galleryRows.elementAt(position).icon = null;
			}
		}
	}
	
	/**
	 * Static, so a task holds the holder, the gallery vector and the context but not the adapter.
	 * Each task fetches the thumbnail for one position off the main thread.
	 */
	private static class ThumbTask extends AsyncTask<Integer, Void, Bitmap>{
		private ViewHolder v;
		private String file;
		private int position;
		private Vector<GalleryProp> rows;
		private Context ctx;
		private int width;
		private int height;
						
		public ThumbTask(Context ctx, ViewHolder v, int position, Vector<GalleryProp> rows, int width){
			this.v = v;
			this.position = position;
			this.rows = rows;
			this.ctx = ctx;
			
			double divisor = 3.6;
			// Matches the cell size computed in getView, so the scaled thumbnail fills the cell
			// width.
			this.width = (int) (width / divisor);		
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {					
			// params[0] is the adapter mode passed to execute.
			return getImage(file, params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap){
			super.onPostExecute(bitmap);
			Log.i("Beka", "POST: " + position + "v_pos: " + v.position);
			// The result is applied and cached only if the holder still shows the position the
			// task started for. A holder recycled for another item is left alone.
			if(v != null && v.position == position && rows != null && rows.size() > position && v.image != null){
				v.image.setImageBitmap(bitmap);
				rows.elementAt(position).icon = bitmap;
			}						
		}
		
		private Bitmap getImage(String fileName, int mode){
			// The entry is read by position on the background thread, and its id is the key passed
			// to MediaStore.
			final GalleryProp prop = rows.elementAt(position);						
			
			Bitmap bitmap = null;
			// For any other mode, bitmap stays null and null is returned.
			if(mode == BrowsingActivity.MODE_IMG_GALLERY)
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(ctx.getContentResolver(), prop.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			else if(mode == BrowsingActivity.MODE_VID_GALLERY)
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(ctx.getContentResolver(), prop.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
			
			if(bitmap != null){
				// Integer arithmetic keeps the aspect ratio. For a 300-pixel target and a 512 by
				// 384 thumbnail, height is 300 * 384 / 512 = 225.
				height = width * bitmap.getHeight() / bitmap.getWidth();
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);						
			}
			
			return bitmap;
		}
	}
}
