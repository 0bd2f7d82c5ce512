/*
 * Lists blocked phone numbers, each row showing the formatted number, the matching contact's name
 * if any, and a delete button. The adapter keeps its own list, which setItems replaces wholesale.
 * Tapping delete does not touch that list; it posts a BlockedNumbersOperateEvent carrying the
 * row's number on the default EventBus. Within this class, the rows change only when setItems is
 * called again.
 */
package me.core.app.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.BlockedNumbersOperateEvent;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.EventBus;

public class BlockedNumbersAdapter extends BaseAdapter {

	public DTActivity activity;
    /**
     * Owned copy: setItems copies entries into it, so later changes to the caller's list do not
     * show here.
     */
    public ArrayList<String> items = new ArrayList<String>();
	
	public BlockedNumbersAdapter(DTActivity activity, ArrayList<String> items) {
		this.activity = activity;
		setItems(items);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(ArrayList<String> items){
		// A null argument leaves the list empty instead of failing.
		this.items.clear();
		if(items != null){
			this.items.addAll(items);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        BlockedNumberHolder holder;
        
        // Try to recycle an existing view if possible
        if (convertView == null) {
        	view = LayoutInflater.from(activity).inflate(R.layout.activity_private_phone_setting_mute_item, null);
        	holder = new BlockedNumberHolder();
        	
        	holder.numberText = (TextView)view.findViewById(R.id.item_number);
        	holder.nameText = (TextView)view.findViewById(R.id.item_name);
        	holder.deleteButton = (ImageView)view.findViewById(R.id.item_delete);
        	holder.divider = view.findViewById(R.id.item_divider);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BlockedNumberHolder)view.getTag();
        }
        
		// final so the delete listener below can capture this row's number.
		final String number = items.get(position);
		
		// anonymous caller 
		if("99999999999".equals(number)){
			holder.numberText.setText(R.string.anonymous_callers);
    		// The name is cleared in every branch, because a recycled row may still show a
    		// previous contact's name.
    		holder.nameText.setText("");
    	}else{
        	holder.numberText.setText(DtUtil.getFormatedPrivatePhoneNumber(number));
    		final ContactListItemModel contact = ContactDataManager.getInstance().findContactByNumber(number);
    		if(contact != null){
    			String name = contact.getDisplayName();
        		holder.nameText.setText(name);
    		} else {
    			holder.nameText.setText("");
    		}
    	}
		
		// The listener is replaced on each bind so that a recycled row posts its current number,
		// not the one it was first built for.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockedNumbersOperateEvent event = new BlockedNumbersOperateEvent();
            	event.setPhoneNumber(number);
            	EventBus.getDefault().post(event);
            }
        });
		
        // Only the last row hides its divider.
        if(position == getCount() - 1){
        	holder.divider.setVisibility(View.GONE);
        }else{
        	holder.divider.setVisibility(View.VISIBLE);
        }
        
		return view;
	}
	
	public static class BlockedNumberHolder{
		public TextView numberText;
		public TextView nameText;
		public ImageView deleteButton;
		public View divider;
	}
	
}
