/*
 * Supplies the grid of chat background thumbnails to pick from, one fixed drawable per position.
 * Position 0 is a built-in entry with no overlays, while each later position p is looked up in
 * ChatBackgroundManager as index p-1, and that value decides whether a translucent overlay and a
 * progress spinner sit on the thumbnail. The selection in selectedPos uses the same shifted
 * numbering, and getView draws the tick on position selectedPos+1, so callers set the selection
 * and then refresh the list to show it.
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

public class ChatBgSelectAdapter extends BaseAdapter {
    public Context context;
    
    /**
     * Counted in manager indices, one less than the adapter position; because getView ticks
     * position selectedPos+1, the starting value -1 puts the tick on the first thumbnail.
     */
    public int selectedPos = -1;
    
    /**
     * Sixteen thumbnails; entry 0 is never looked up in the manager, so entries 1 to 15 line up
     * with manager indices 0 to 14.
     */
    public Integer[] bgResources = new Integer[]{R.drawable.img_1chat_default_s, R.drawable.img_1chat_paper_s, R.drawable.img_1chat_sky_s, R.drawable.img_1chat_squares_s,
            R.drawable.img_1chat_wall_s, R.drawable.img_1chat_waves_s, R.drawable.img_2chat_fresh_s, R.drawable.img_2chat_grass_s, 
            R.drawable.img_2chat_tree_s, R.drawable.img_2chat_wood_s, R.drawable.img_3chat_sunrise_s, R.drawable.img_3chat_sunset_s, 
            R.drawable.img_3chat_sunset2_s, R.drawable.img_4chat_line_s, R.drawable.img_4chat_starsky_s, R.drawable.img_4chat_texture_s};
    
    public ChatBgSelectAdapter(Context c) {
        super();
        context = c;
    }

    /*
     * index of the selected background, -1 for none
     */
    public void setSelected(int pos) {
        selectedPos = pos;
    }

    @Override
    public int getCount() {
        return bgResources.length;
    }

    @Override
    public Object getItem(int position) {
        return bgResources[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BgSelectViewHolder holder = null;
        
        if (convertView == null) {
            LayoutInflater adapterInflater = LayoutInflater.from(context);
            convertView = adapterInflater.inflate(R.layout.chat_menu_setting_bg_select_item, null);
            holder = new BgSelectViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_img);
            holder.transparent = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_transparent);
            holder.checked = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_checked);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.chat_setting_bg_select_item_progress);
            
            convertView.setTag(holder);
        } else {
            holder = (BgSelectViewHolder) convertView.getTag();
            holder.img = (ImageView) convertView.findViewById(R.id.chat_setting_bg_select_item_img);
        }
        
        // Both helpers hide the tick first, so a recycled row never keeps the tick of the item it
        // showed before.
        if (position == 0) {
            resetIndicators(holder);
        } else {
            updateIndicators(holder, position);
        }
        
        // Example: with selectedPos 2 the tick appears on position 3, which is manager index 2.
        if (position == selectedPos + 1) {
            holder.checked.setVisibility(View.VISIBLE);
        }
        
        holder.img.setImageResource(bgResources[position]);
        // Tagging the image with its position lets code holding that view read back which
        // thumbnail it shows.
        holder.img.setTag(position);
        
        return convertView;
    }

    public final void resetIndicators(BgSelectViewHolder holder) {
        holder.transparent.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.checked.setVisibility(View.GONE);
    }
    
    public final void updateIndicators(BgSelectViewHolder holder, int position) {
        holder.transparent.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.checked.setVisibility(View.GONE);

        ChatBackgroundManager mgr = ChatBackgroundManager.getInstance();
        String background = mgr.getBackground(position - 1);
        
        // A non-empty value that does not begin with the manager's separator hides the overlay;
        // null, empty or separator-prefixed values keep it.
        if (background != null && !background.isEmpty() && (!background.startsWith(ChatBackgroundManager.getInstance().KEY_SEPARATOR))) {
            holder.transparent.setVisibility(View.GONE);
        } else {
            holder.transparent.setVisibility(View.VISIBLE);
            
            // The spinner shows only on the selected entry, and only while its value still fails
            // the check above.
            if (selectedPos != -1 && position - 1 == selectedPos) {
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public class BgSelectViewHolder {
        public ImageView img;
        public ImageView transparent;
        public ImageView checked;
        public ProgressBar progress;
    }

}
