/*
 * Backs a list of backup files, newest first. setFileList copies the caller's entries into the
 * adapter's own list and sorts them by time, and getView fills each recycled row with the file's
 * name and lifetime text. Edit mode decides per row whether the radio button or the icon is shown.
 * Selection is a flag stored on each BackupFileInfo and read or written by position, so positions
 * always refer to the sorted order. None of the setters calls notifyDataSetChanged, so callers
 * must refresh the view themselves.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;

public class BackupRestoreAdapter extends BaseAdapter {
	public ArrayList<BackupFileInfo> files;
	public Context context;
	public boolean editMode;
    public String keyword;
	
	public class BackupItemHolder{
		public RelativeLayout restoreLayout;
		public TextView nameText;
		public TextView lifeText;
		public RadioButton checkBox;
		public ImageView iconView;
	}
	
	public BackupRestoreAdapter(Context context){
		this.context = context;
		files = new ArrayList<BackupFileInfo>();
	}
	
	public boolean isItemSelected(int position){
		return files.get(position).isSelected;
	}
	
	public boolean isEditMode(){
		return editMode;
	}
	
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
	}
	
	/**
	 * Clearing and refilling keeps the same list instance, so later changes to fileList do not
	 * reach the adapter. A null fileList makes addAll throw after the list has already been
	 * emptied.
	 */
	public void setFileList(ArrayList<BackupFileInfo> fileList){
		files.clear();
		files.addAll(fileList);
		// newest first
		Collections.sort(files,new Comparator<BackupFileInfo>() {			
			public int compare(BackupFileInfo object1, BackupFileInfo object2) {
				// Compares explicitly rather than by subtraction. For times 5 and 9, compare
				// returns 1, so 9 sorts first. Equal times return 0, and because Collections.sort
				// is stable, those entries keep their input order.
				if (object1.time > object2.time)
					return -1;
				if (object1.time < object2.time)
					return 1;
				return 0;
			}
		});
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BackupItemHolder holder = null;
		// Inflates and caches the child views only for a fresh row. Recycled rows reuse the holder
		// stored in the view's tag.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.activity_restore_list_item, null);
			holder = new BackupItemHolder();
			holder.restoreLayout = (RelativeLayout) convertView.findViewById(R.id.restore_list_item_restore);
			holder.nameText = (TextView) convertView.findViewById(R.id.restore_list_item_restore_name);
			holder.lifeText = (TextView) convertView.findViewById(R.id.restore_list_item_restore_life);
			holder.checkBox = (RadioButton) convertView.findViewById(R.id.restore_list_item_selected);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_restore);
			convertView.setTag(holder);
		}else{
			holder = (BackupItemHolder) convertView.getTag();
		}
		BackupFileInfo file = files.get(position);
		holder.nameText.setText(context.getString(R.string.more_backup_restore_item_restore_name, file.name));
		holder.lifeText.setText(context.getString(R.string.more_backup_restore_item_restore_life, file.lifeTime));
		
		// Both branches set both visibilities because a recycled row may still carry the other
		// mode's state.
		if(editMode){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.GONE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
		}
		// The checked state is written even when the radio button is hidden, so it is already
		// correct when edit mode turns on.
		if (file.isSelected){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}
	
	/**
	 * Changes the shared BackupFileInfo object itself. The list holds the same references the
	 * caller passed in, so the caller's objects see the flag too.
	 */
	public void setItemSelected(int position, boolean selected){
		files.get(position).isSelected = selected;
	}
}
