/*
 * Presents contacts for adding members to a group, with app users in the first favoriteCount
 * positions and local contacts after them. The constructor reorders the source so favorites lead
 * within each of those two parts. getView draws section headers when grouped, a favorite star, the
 * avatar, a possibly highlighted name, an optional number, and a radio button checked when the
 * contact is in selected. Section methods derive titles through FavoriteManager, and the selected
 * list doubles as the set of "section header" rows. setSelected, setExpanded and setContacts
 * change state that getView and getSectionTitle read.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.view.NewContactsSideBar;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.FavoriteManager;

public class GroupAddSystemAdapter extends AbstractSectionAdapter {
	public ArrayList contacts = new ArrayList();
	public ArrayList selected = new ArrayList();
	/**
	 * Number of leading app-user rows. It stays -1 when the constructor gets a negative userCount,
	 * which the partition and header logic treat as zero users.
	 */
	public int favoriteCount = -1;
	/**
	 * When false, user rows get an empty section title unless every row is a user, which
	 * suppresses their headers and excludes them from getPositionForSection.
	 */
	public boolean expanded = false;
	public Context context;
	public boolean showCheckbox;
	/**
	 * Sized to the source list at construction; setChecked indexes it directly, so its index must
	 * stay below that size.
	 */
	public boolean[] checked;
	public boolean grouped;
	
	public class SystemMemberViewHolder {
		public RecyclingImageView photo;
		public ImageView fbIcon;
		public TextView name;
		public TextView number;
		public RadioButton checkBox;
		public TextView sectionHeader;
	}
	
	public GroupAddSystemAdapter(Context context, ArrayList sourceContacts, boolean showCheckbox, int userCount,
			boolean grouped) {
		this.context = context;
		this.showCheckbox = showCheckbox;
		this.checked = new boolean[sourceContacts.size()];
		this.grouped = grouped;
		
		if (userCount >= 0) {
			this.favoriteCount = userCount;
		}
		
		// Fills contacts in the partitioned order, so positions below favoriteCount are users only
		// while the source also had users first.
		partitionContacts(sourceContacts, contacts, favoriteCount);
	}
	

	/**
	 * Stable four-way partition into dest: DT-favorite users, other users, local-favorite
	 * contacts, then other contacts. For example, separator 2 and source [u1 fav, u2, c1, c2 fav]
	 * give [u1, u2, c2, c1]. A negative separator becomes 0, making every entry a contact;
	 * separator must not exceed src.size().
	 */
	@SuppressWarnings("unchecked")
	public final void partitionContacts(ArrayList src,
			ArrayList dest, int separator) {
		
		// partition the contacts with favorites, users first
		ArrayList<ContactListItemModel> favorites = new ArrayList<ContactListItemModel>();

		if (separator < 0) {
			separator = 0;
		}

		// favorite users
		for (int i = 0; i < separator; ++i) {
			ContactListItemModel c = (ContactListItemModel) src.get(i);
			if (FavoriteManager.getInstance().isDtFavorite(c.getUserId()))
				dest.add(c);
			else
				favorites.add(c);
		}
		
		// non-favorite users
		dest.addAll(favorites);
		// Emptied so the contact pass starts fresh; without it the non-favorite users would be
		// appended a second time at the end.
		favorites.clear();
		
		// favorite contacts
		for (int i = separator; i < src.size(); ++i) {
			ContactListItemModel c = (ContactListItemModel) src.get(i);
			if (FavoriteManager.getInstance().isLocalFavorite(c.getContactId()))
				dest.add(c);
			else
				favorites.add(c);
		}
		
		// contacts not favorite
		dest.addAll(favorites);
		favorites.clear();
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public String getSectionHeader(int position) {
		// The header key is the user id, or the contact id when the user id is 0, as a decimal
		// string.
		ContactListItemModel model = (ContactListItemModel) contacts.get(position);
		long userId=model.getUserId();
        if(userId==0){
        	userId=model.getContactId();
        }
		
		return String.valueOf(userId);
	}

	@Override
	public int getSectionCount() {
		// One section per selected contact, matching isSectionHeader, which flags selected rows.
		return selected.size();
	}

	@Override
	public String getSectionTitle(int position) {
		// Users (user id > 0) use the contact catalog, but only once expanded or when
		// favoriteCount equals the list size; otherwise they get "". Non-users get
		// FavoriteManager's catalog at that position.
		ContactListItemModel model = (ContactListItemModel) contacts.get(position);
		if(model.getUserId()>0){
			if (favoriteCount != contacts.size() && !expanded)
				return "";
			return FavoriteManager.getInstance().getContactCatalog(contacts, position);
		}else{
			return FavoriteManager.getInstance().getCatalogAt(contacts, position);
		}	
	}
	
	@Override
	public String getSectionTag(int position) {
		return null;
	}

	@Override
	public String getSectionSubtitle(int position) {
		ContactListItemModel model = (ContactListItemModel) contacts.get(position);
		return model.getContactNameForUI();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose title starts with the section character, skipping empty and
		// favorites titles; returns -1 when none matches.
		for (int i = 0, count = getCount(); i < count; ++i) {
			String p = getSectionTitle(i);
			if (p.isEmpty() || FavoriteManager.isFavoritesCatalog(p))
				continue;
			
			if (p.toCharArray()[0] == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isSectionHeader(int position) {
		// Linear scan using equals, so a row counts as a header exactly when an equal model is in
		// selected.
		ContactListItemModel contact = (ContactListItemModel)contacts.get(position);
		for (Object o : selected) {
			ContactListItemModel c = (ContactListItemModel)o;
			if (contact.equals(c)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMemberViewHolder holder;
		View retView = convertView;
		if (convertView == null) {
			retView = LayoutInflater.from(context).inflate(R.layout.contacts_group_add_members_item, null);
			holder = new SystemMemberViewHolder();
			holder.photo = (RecyclingImageView)retView.findViewById(R.id.add_members_item_photo);
			holder.fbIcon = (ImageView)retView.findViewById(R.id.add_members_item_photo_iv_fb);
			holder.name = (TextView)retView.findViewById(R.id.add_members_item_name);
			holder.number = (TextView)retView.findViewById(R.id.add_members_item_num);
			holder.checkBox = (RadioButton)retView.findViewById(R.id.add_members_item_radio);
			holder.sectionHeader = (TextView) retView.findViewById(R.id.group_system_all_item_catalog);

			// The radio is hidden only when the row is first inflated, since showCheckbox is fixed
			// for the adapter's lifetime.
			if (!showCheckbox) {
				holder.checkBox.setVisibility(View.GONE);
			}

			retView.setTag(holder);
		} else {
			holder = (SystemMemberViewHolder) retView.getTag();
		}
		
		ContactListItemModel contact = (ContactListItemModel) contacts.get(position);
		if (grouped) {
			// Header rules when grouped. The first contact row (position max(favoriteCount, 0))
			// always shows its title. A later contact row shows one only when its title is
			// non-empty and differs from the previous non-empty title. When expanded, user rows
			// show one at position 0 and on each title change; when collapsed they hide it. For
			// example, with favoriteCount 3, position 3 always gets a header.
			if (this.favoriteCount <= this.contacts.size()) {
				String name = getSectionTitle(position);
				if (position == Math.max(favoriteCount, 0)) {                                        
					holder.sectionHeader.setVisibility(View.VISIBLE);
					holder.sectionHeader.setText(name);
				} else if (position > favoriteCount && position > 0) {		
					String pre = getSectionTitle(position - 1);
			        if (!(name.equals(pre)) && pre != null && !pre.isEmpty() && !name.isEmpty()) {       
			        	holder.sectionHeader.setVisibility(View.VISIBLE);
			        	holder.sectionHeader.setText(name);
			        } else {	
			        	holder.sectionHeader.setVisibility(View.GONE);	
			        } 
			    } else if (expanded) {
			    	if (position < this.favoriteCount) {
			    		if (position == 0) {
			    			holder.sectionHeader.setVisibility(View.VISIBLE);
			    			holder.sectionHeader.setText(name);
			    		} else {
			    			String pre = getSectionTitle(position - 1);
			    			if (!(name.equals(pre)) && pre != null && !pre.isEmpty() && !name.isEmpty()) {       
			    				holder.sectionHeader.setVisibility(View.VISIBLE);
			    				holder.sectionHeader.setText(name);
			    			} else {	
			    				holder.sectionHeader.setVisibility(View.GONE);
			    			}
			    		}
			    	}
			    } else {
			    	holder.sectionHeader.setVisibility(View.GONE);
			    }
			}
			// In grouped mode the star marks only DT favorites within the user part. Ungrouped, it
			// marks any DT or local favorite.
			if (position < this.favoriteCount) {
				if (FavoriteManager.getInstance().isDtFavorite(contact.getUserId())) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.profile_fav_icon);
					// Bounds are set by hand because setCompoundDrawables, unlike the
					// WithIntrinsicBounds variant, draws with the drawable's current bounds.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					holder.name.setCompoundDrawables(null, null, drawable, null);
					// Padding of 10 pixels between the name and the star.
					holder.name.setCompoundDrawablePadding(10);
				} else {
					holder.name.setCompoundDrawables(null, null, null, null);
				}
			} else {
				holder.name.setCompoundDrawables(null, null, null, null);
			}
		} else {
			if (FavoriteManager.getInstance().isDtFavorite(contact.getUserId()) 
					|| FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.profile_fav_icon);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				holder.name.setCompoundDrawables(null, null, drawable, null);
				holder.name.setCompoundDrawablePadding(10);
			} else {
				holder.name.setCompoundDrawables(null, null, null, null);
			}
		}
		
		
		HeadImgMgr.getInstance().displayContactHead(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.photo);
		
		if(contact.getSocialID()>0){
			holder.fbIcon.setVisibility(View.VISIBLE);
		}else{
			holder.fbIcon.setVisibility(View.GONE);
		}
		holder.name.setText(contact.getContactNameForUI());
		HilightType hilightType = contact.getHilightType();
		// Highlighting is applied only when highlight letters exist for type 1. The spans are
		// built from the name text just set.
		if(hilightType != null && hilightType.getHilightLetters((byte) 1) != null){
			String name = holder.name.getText().toString();
			holder.name.setText(HilightType.getHilightText(name, hilightType));
		}

		if(contact.isNeedShowNum()){
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(contact.getContactShowNumString());
		}else{
			holder.number.setVisibility(View.GONE);
		}

		TZLog.d("GroupAddSystemAdapter","model :"+contact.getElraniaId()+"; "+contact.getContactId());

		// Cleared first because the row may be recycled, then checked if an equal model is found
		// in selected.
		holder.checkBox.setChecked(false);
		for (int i = 0; i < selected.size(); ++i) {
			if (contact.equals(selected.get(i))) {
				holder.checkBox.setChecked(true);
				break;
			}
		}
		
		return retView;
	}

	@Override
	public void setSideBar(NewContactsSideBar sideBar) {
		
	}
	
	public int getFavoriteCount() {
		return this.favoriteCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebuilds contacts with any DT or local favorite first, then the rest, keeping relative
	 * order. It leaves favoriteCount and checked unchanged, so the user/contact split assumed by
	 * getView may no longer line up with the new order.
	 */
	public void setContacts(ArrayList contacts) {
		this.contacts.clear();
		// favorites first, then the rest
		ArrayList<ContactListItemModel> favorites = new ArrayList<ContactListItemModel>();
		for (Object o : contacts) {
			ContactListItemModel g = (ContactListItemModel) o;
			if (FavoriteManager.getInstance().isDtFavorite(g.getUserId())
					|| FavoriteManager.getInstance().isLocalFavorite(
							g.getContactId())) {
				this.contacts.add(g);
			} else {
				favorites.add(g);
			}
		}

		this.contacts.addAll(favorites);
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	/**
	 * Copies into the adapter's own list, so later changes to the caller's list don't affect
	 * rendering.
	 */
	public void setSelected(ArrayList selected) {
		this.selected.clear();
		this.selected.addAll(selected);
	}
	
	public void setChecked(int i, boolean checked) {
		this.checked[i] = checked;
	}
}
