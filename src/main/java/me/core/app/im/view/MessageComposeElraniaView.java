/*
 * Shows a compose picker listing the user's contacts, with a fixed group row and a fixed broadcast
 * row on top, or an invite prompt when there are no contacts. The constructor wires the invite
 * button, loads the data through initElraniaData and then hides the side bar. Picking a row opens
 * a chat keyed by that row's user ID and closes the hosting screen.
 */
package me.core.app.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.adapter.ComposeAllContactAdapter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

import app.callhistory.db.FavoriteManager;

public class MessageComposeElraniaView extends MessageComposeView implements View.OnClickListener {

	public Context context;
	public View emptyView;
	
	public MessageComposeElraniaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// emptyView must be looked up here, before initElraniaData runs, because that method
		// toggles its visibility.
		emptyView = (View) findViewById(R.id.v_elrania_none);
		Button btnInvite = (Button) findViewById(R.id.btn_invite);
		btnInvite.setOnClickListener(this);

		groupMode = 1;
		tipText.setText(R.string.message_compose_elrania_tip);

		// This runs before the side bar is hidden on the next line, so that hide is applied last.
		initElraniaData();
		
		sideBar.setVisibility(View.GONE);
	}
	
	/**
	 * Returns a new list with two synthetic rows, user IDs 1 and 2 carrying the group and
	 * broadcast labels, followed by every model in modelList. For example, 3 contacts give 5 rows.
	 */
	private ArrayList<ContactListItemModel> buildElraniaList(ArrayList<ContactListItemModel> modelList) {
		ArrayList<ContactListItemModel> resultList = new ArrayList<ContactListItemModel>();
		
		ContactListItemModel groupModel = new ContactListItemModel();
		groupModel.setUserId(1);
		groupModel.setContactName(getContext().getString(R.string.message_compose_elrania_group));
		resultList.add(groupModel);
		
		ContactListItemModel broadcastModel = new ContactListItemModel();
		broadcastModel.setUserId(2);
		broadcastModel.setContactName(getContext().getString(R.string.message_compose_elrania_broadcast));
		resultList.add(broadcastModel);
		
		resultList.addAll(modelList);
		return resultList;
	}
	
	public void initElraniaData() {
		contacts = new ArrayList<ContactListItemModel>();
		FavoriteManager favoriteManager = FavoriteManager.getInstance();
		// contacts is filled from the full contact list. The emptiness test below checks only this
		// list, so with no contacts the empty view shows and the synthetic rows are never built.
		favoriteManager.partitionFavoritesFirst(ContactDataManager.getInstance().getAllContacts(), contacts);
		if (contacts.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
			searchBar.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			contactAdapter = new ComposeAllContactAdapter(getContext(), buildElraniaList(contacts), 1);
			contactAdapter.setSideBar(sideBar);
			listView.setAdapter(contactAdapter);
			// The adapter instance also serves as the scroll listener, hence the cast.
			listView.setOnScrollListener((ComposeAllContactAdapter)contactAdapter);
			setSideBar();
			
			contactPicker.setHint(getContext().getString(R.string.compose_elrania_search_hint));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_invite) {
			GaTracker.getInstance().trackLoadView("InviteFirstActivity", "[7]", "[Bonus]");
			getContext().startActivity(new Intent(getContext(), InviteFirstActivity.class));
		}
	}

	@Override
	public void startToChat(ContactListItemModel model) {
		// This assumes the view's context is an Activity, since the cast fails otherwise. The user
		// ID, including 1 or 2 for the synthetic rows, becomes the chat key string.
		Activity activity = (Activity) getContext();
		ChatMgr.getInstance().changeViewToChat(String.valueOf(model.getUserId()), activity);
		activity.finish();
	}
}
