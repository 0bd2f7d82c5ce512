/*
 * Backs the find-friends contact list, where each row shows a head image, a possibly highlighted
 * name, a section header and an invite button. updateList hands the raw contacts to
 * FavoriteManager together with contactItems and catalogMap; section titles are then read back per
 * row through getCatalogAt, and getView, getPositionForSection and the scroll listener all work
 * from those titles. Once a sidebar is set, scrolling pushes the current section title to it.
 */
package me.core.app.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.callhistory.db.FavoriteManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.layouts.LayoutVisibilityListener;
import me.core.app.im.view.NewContactsSideBar;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.entity.HilightType;

public class ContactFindFriendsAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer, AbsListView.OnScrollListener {
	
	public NewContactsSideBar sideBar;
	public DTActivity activity;
	public ArrayList contactItems = new ArrayList();
	public HashMap catalogMap = new HashMap();
	/**
	 * Read by getSectionTag, which returns an empty string while this is null.
	 */
	public ArrayList sectionKeys;
	
	public ContactFindFriendsAdapter(DTActivity activity, ArrayList contacts) {
		this.activity = activity;
		updateList(contacts);
	}

	/**
	 * Static accessor the anonymous invite-button listener uses to reach the hosting activity.
	 */
	public static DTActivity getActivity(ContactFindFriendsAdapter adapter) {
		return adapter.activity;
	}
	
	/**
	 * contactItems and catalogMap are passed in for FavoriteManager to fill and no copy of
	 * inputList is kept, so rows come only from what it writes there; nothing here notifies the
	 * list, so callers refresh it after a later update.
	 */
	public void updateList(ArrayList inputList){
		FavoriteManager.getInstance().groupContactsWithFavorites(inputList, contactItems, catalogMap);
	}

	@Override
	public String getSectionTitle(int position) {
		return FavoriteManager.getInstance().getCatalogAt(contactItems, position);
	}

	@Override
	public String getSectionTag(int position) {
		if (sectionKeys == null) {
			return ""; 			
		}
		
		return FavoriteManager.getInstance().getCatalogAt(sectionKeys, position);
	}

	
	public int getCount() {
		return contactItems.size();
	}

	@Override
	public Object getItem(int position) {
		return contactItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 public Object[] getSections() {
        return null;
    }

	/**
	 * Scans rows in order and compares the first character of each section title with sectionIndex
	 * as a character code, so 66 ('B') returns the first row whose title starts with B, or -1 when
	 * none does.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		final int len = this.getCount();
		for(int i = 0 ; i < len; i++){
			//如果相等说明这就是我们要找的index
			String s = this.getSectionTitle(i);
			char firstChar = s.charAt(0);
			if(firstChar == sectionIndex){
                return i;
			}
		}
		return -1;
	}
	
	public int getSectionForPosition(int position) {
        return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FindFriendsViewHolder holder = null;
		if(convertView == null)
		{
			LayoutInflater contactsAllInflater = LayoutInflater.from(activity);
			convertView = contactsAllInflater.inflate(R.layout.contact_find_friends_item, null);
			
			holder = new FindFriendsViewHolder();
			holder.photo = (RecyclingImageView) convertView.findViewById(R.id.all_item_photo);
			holder.name = (TextView) convertView.findViewById(R.id.all_item_name);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.all_item_layout);
			holder.header = (TextView) convertView.findViewById(R.id.contact_header_text);
			holder.inviteButton = (Button) convertView.findViewById(R.id.invite_btn);

			
			convertView.setTag(holder);
		}

		else{
			holder = (FindFriendsViewHolder) convertView.getTag();
		}
		
		final ContactListItemModel model = (ContactListItemModel) contactItems.get(position);
		
		//photo
        HeadImgMgr.getInstance().displayHead(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), null, model.getContactNameForUI(), holder.photo);
		
		//name
		holder.name.setText(model.getContactNameForUI());
		
		// The name is rewritten with highlighted letters only when the model has a highlight type
		// that returns letters for the argument 1.
		HilightType hightlightType = model.getHilightType();
		if (hightlightType != null && hightlightType.getHilightLetters((byte) 1) != null ) {
			String showName = holder.name.getText().toString();
			holder.name.setText(HilightType.getHilightText(showName, hightlightType));
		}		
 
		// A header shows on the first row and wherever the title differs from the row above; for
		// titles A, A, B the headers appear on rows 0 and 2.
		String catalog = this.getSectionTitle(position);
		// partition
		if (position == 0) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(catalog);
		} else {
			if (catalog.equals(this.getSectionTitle(position - 1))) {
				holder.header.setVisibility(View.GONE);
			} else {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(catalog);
			}
		}
		
		//invite button.
		holder.inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteFriendUtil.showAddNameDialogWithCallback(getActivity(ContactFindFriendsAdapter.this), new LayoutVisibilityListener() {
					@Override
					public void onHidden() {
					}
				});
			}
		});
		
		return convertView;
	}
	
	public class FindFriendsViewHolder{
		public RecyclingImageView photo;
		public TextView name;
		public RelativeLayout itemLayout;
		public TextView header;
		public Button inviteButton;
	}

	@Override
	public void setSideBar(NewContactsSideBar v) {
        sideBar = v;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	    if (sideBar != null && sideBar.isShown()) {
            // The title comes from two rows behind the first visible item, so with
            // firstVisibleItem 5 the sidebar shows the title of contact row 3, while the first two
            // positions clear it.
            if (firstVisibleItem < 2) {
                sideBar.showCatalog("");
            } else {
                this.sideBar.showCatalog(getSectionTitle(firstVisibleItem - 2));
            }
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	

}
