/*
 * Shows a fixed grid of sixteen chat-background thumbnails. Position 0 is a default entry with
 * every overlay hidden. Every other position p maps to index p-1 in ChatBackgroundManager.
 * selectedIndex uses that manager index space, with -1 meaning none, so the checkmark lands on
 * position selectedIndex+1. When the manager holds no usable background for an index, a
 * transparent overlay is shown, plus a progress bar if that index is the selected one.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import me.core.app.im.manager.ChatBackgroundManager;
import me.elrania.app.im.core.R;

public class ChatBackgroundAdapter extends BaseAdapter{
	public Integer[] backgroundIds = {
			R.drawable.img_1chat_default_s,
			R.drawable.img_1chat_paper_s,
			R.drawable.img_1chat_sky_s,
			R.drawable.img_1chat_squares_s,
			R.drawable.img_1chat_wall_s,
			R.drawable.img_1chat_waves_s,
			R.drawable.img_2chat_fresh_s,
			R.drawable.img_2chat_grass_s,
			R.drawable.img_2chat_tree_s,
			R.drawable.img_2chat_wood_s,
			R.drawable.img_3chat_sunrise_s,
			R.drawable.img_3chat_sunset_s,
			R.drawable.img_3chat_sunset2_s,
			R.drawable.img_4chat_line_s,
			R.drawable.img_4chat_starsky_s,
			R.drawable.img_4chat_texture_s
		};
	public Context context;
	/**
	 * Manager-space index, one less than the grid position. -1 means nothing is selected.
	 */
	public  int selectedIndex = -1;

	public ChatBackgroundAdapter(Context context){
		this.context = context;
	}

	public void setSelectedIndex(int index){
		selectedIndex = index;
	}

	public class BackgroundItemHolder{
		public ImageView imageView;
		public ImageView transparentView;
		public ImageView checkedView;
		public ProgressBar progressView;
	}

    /**
     * Hides all three overlays. Used for position 0, which has no manager entry.
     */
    public final void resetItemViews(BackgroundItemHolder itemHolder) {
        itemHolder.transparentView.setVisibility(View.GONE);
        itemHolder.progressView.setVisibility(View.GONE );
        itemHolder.checkedView.setVisibility(View.GONE);
    }

	/**
	 * Starts from known overlay states because the holder may come from a recycled cell.
	 */
	public final void bindBackgroundItem(BackgroundItemHolder itemHolder, int position){
		itemHolder.transparentView.setVisibility(View.VISIBLE);
		itemHolder.progressView.setVisibility(View.GONE);
		itemHolder.checkedView.setVisibility(View.GONE);

		ChatBackgroundManager chatBackgroundmgr = ChatBackgroundManager.getInstance();
		// Shifts to manager space: position 3 asks for background 2.
		String bgString = chatBackgroundmgr.getBackground(position-1);
		// Null, empty, or separator-prefixed strings all count as having no background.
		boolean hasNoBg = (bgString == null || bgString.isEmpty() || bgString.startsWith(ChatBackgroundManager.getInstance().keySeparator));
		if (hasNoBg) {
			itemHolder.transparentView.setVisibility(View.VISIBLE);
			// With selectedIndex 2, only position 3 shows the progress bar, and only while its
			// background is missing.
			if (selectedIndex != -1 && position-1 == selectedIndex){
				itemHolder.progressView.setVisibility(View.VISIBLE);
			}

		} else{
			itemHolder.transparentView.setVisibility(View.GONE);
		}

	}
	@Override
	public int getCount() {
		return backgroundIds.length;
	}

	@Override
	public Object getItem(int position) {
		return backgroundIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		BackgroundItemHolder itemHolder = null;
		
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_menu_setting_bg_select_item, null);
			itemHolder = new BackgroundItemHolder();
			itemHolder.imageView = (ImageView)convertView.findViewById(R.id.chat_setting_bg_select_item_img);
			itemHolder.transparentView = (ImageView)convertView.findViewById(R.id.chat_setting_bg_select_item_transparent);
			itemHolder.checkedView = (ImageView)convertView.findViewById(R.id.chat_setting_bg_select_item_checked);
			itemHolder.progressView = (ProgressBar)convertView.findViewById(R.id.chat_setting_bg_select_item_progress);
			convertView.setTag(itemHolder);
		}else{	
			itemHolder = (BackgroundItemHolder)convertView.getTag();
			itemHolder.imageView = (ImageView)convertView.findViewById(R.id.chat_setting_bg_select_item_img);
		}
		
		if (position == 0){
			resetItemViews(itemHolder);
		}else{
			bindBackgroundItem(itemHolder, position);
		}
		

		// Runs after reset and bind, which both hide the check, so only this cell ends up checked.
		// With selectedIndex -1, position 0 gets the check.
		if (position == (selectedIndex+1)){
			itemHolder.checkedView.setVisibility(View.VISIBLE);
		}
		

		itemHolder.imageView.setImageResource(backgroundIds[position]);
        // This tag sits on the image view, separate from the holder stored on the row's tag.
        itemHolder.imageView.setTag(position);
		
		return convertView;
	}

}
