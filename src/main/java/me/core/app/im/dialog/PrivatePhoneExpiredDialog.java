/*
 * Tells the user that private numbers have expired and can list those numbers in a list sized to
 * its content. The caller sets the text and the numbers before the dialog is shown, and onCreate
 * reads them once. With no numbers, the list area is hidden and no adapter is created. The dialog
 * cannot be cancelled, so callers wire the close and continue buttons through the getters.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.adapter.PrivatePhoneNumberAdapter;
import me.elrania.app.im.core.R;

public class PrivatePhoneExpiredDialog extends SuperDialog {

	/**
	 * A null argument is ignored and the previous list, initially empty, is kept.
	 */
	public void setNumbers(ArrayList numbers) {
		if (numbers != null) {
			this.numbers = numbers;
		}
	}

	public ImageView getCloseView() {
		return closeView;
	}

	public ImageView closeView = null;
	public TextView expiredText = null;
	public Button continueButton = null;
	public Button secondaryButton = null;
	public ListView numberList = null;
	public PrivatePhoneNumberAdapter adapter = null;
	public Context context = null;
	public LinearLayout listLayout = null;
	public String expiredTextValue = null;

	public Button getContinueButton() {
		return continueButton;
	}

	public ListView getNumberList() {
		return numberList;
	}

	public void setExpiredText(String expiredText) {
		this.expiredTextValue = expiredText;
	}

	public ArrayList numbers = new ArrayList<>();

	public PrivatePhoneExpiredDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_private_phone_expired);

		closeView = (ImageView) findViewById(R.id.title_btn_close);
		expiredText = (TextView) findViewById(R.id.expired_private_phone_text);
		// A null value leaves the layout's default text in place.
		if (expiredTextValue != null) {
			expiredText.setText(expiredTextValue);
		}
		continueButton = (Button) findViewById(R.id.expired_private_phone_continue);
		listLayout = (LinearLayout) findViewById(R.id.private_number_list_ll);
		numberList = (ListView) findViewById(R.id.private_number_list);

		// The setter never stores null, but the public field can still be assigned null directly,
		// so both cases are checked.
		if (numbers == null || numbers.size() <= 0) {
			listLayout.setVisibility(View.GONE);
			numberList.setVisibility(View.GONE);
			return;
		}
		
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int itemCount = numbers.size();
		// Show at most two and a half rows; the list scrolls beyond that.
		if (itemCount <= 2) {
			// The dimension is cast to int before it is multiplied. For example, a 60.5 px item
			// height with 2 items gives 120 px.
			params.height = (int) context.getResources().getDimension(R.dimen.expire_dialog_item_height) * itemCount;
		} else {
			// For example, with a 60 px item height and five items, the height is 150 px, so half
			// a row shows as a scroll hint.
			params.height = (int) (2.5 * context.getResources().getDimension(R.dimen.expire_dialog_item_height));
		}
		
		listLayout.setLayoutParams(params);
		listLayout.setVisibility(View.VISIBLE);
		numberList.setVisibility(View.VISIBLE);

		// The adapter is built only when there are rows to show, so it stays null otherwise.
		adapter = new PrivatePhoneNumberAdapter(context, numbers);
		numberList.setAdapter(adapter);
	}
}
