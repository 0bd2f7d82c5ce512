/*
 * Checks a group name before a group is created or renamed, and shows a one-button dialog
 * explaining any rejection. The private check runs its tests in a fixed order: length, forbidden
 * characters, whether the name already exists in the local contact database, and whether the app
 * is logged in. The first test that fails decides the result. The two public entry points map that
 * result to a dialog and a boolean, and differ only in how they treat a name that already exists.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import app.callhistory.db.ContactDbManager;
import app.dialog.CustomDialog;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

/**
 * 对group名称统一验证处理，显示提示对话框
 */
public class ToolsForGroupName {

	public enum Type {
		NAME_LENGTH_ERROR, NAME_EXIST, SPEICAL_CHAR, NETWORK_FAILED, CORRECT
	}
	
	public static String getName(String name) {
		// The \A anchor strips whitespace only at the very start of the string, so trailing spaces
		// are kept.
		return name.replaceAll("\\A\\s+", "");
	}

	/**
	 * Every check runs on the name with its leading whitespace removed, and the order matters: an
	 * over-long name is reported as a length error even if it also contains a forbidden character.
	 */
	private static Type check(String name) {
		Type type = Type.CORRECT;
		name = getName(name);
		// The limit is 2 to 64 characters after stripping, so "  a" counts as one character and
		// fails, while "ab  " counts as four.
		if (name.equals("") || name.length() < 2 || name.length() > 64) {
			return Type.NAME_LENGTH_ERROR;
		} else if (name.contains("'") || name.contains("\\") || name.contains(";") || name.contains("=")) {
			return Type.SPEICAL_CHAR;
		} else if (ContactDbManager.isGroupNameExist(name)) {
			return Type.NAME_EXIST;
		} else if (!AppConnectionManager.getInstance().isLoggedIn()) {
			return Type.NETWORK_FAILED;
		} else {
			return type;
		}
	}

	public static boolean show(String name, Activity activity) {
		switch (check(name)) {
			case NAME_LENGTH_ERROR:
				showAlertDialog(activity, R.string.error, R.string.group_name_length_error_notice);
				return false;
			case NAME_EXIST:
				showAlertDialog(activity, R.string.warning, R.string.group_name_exist);
				return false;
			case SPEICAL_CHAR:
				showAlertDialog(activity, R.string.warning, R.string.group_name_contains_speical_char);
				return false;
			case NETWORK_FAILED:
				showAlertDialog(activity, R.string.warning, R.string.operation_not_allowed_network_poor);
				return false;
			case CORRECT:
				return true;
			default:
				return false;
		}
	}

	/**
	 * For editing, an existing name is accepted, not rejected as in show; the other results lead
	 * to the same dialogs as in show.
	 */
	public static boolean showEdit(String name, Activity activity) {
		switch (check(name)) {
			case NAME_LENGTH_ERROR:
				showAlertDialog(activity, R.string.error, R.string.group_name_length_error_notice);
				return false;
			case SPEICAL_CHAR:
				showAlertDialog(activity, R.string.warning, R.string.group_name_contains_speical_char);
				return false;
			case NAME_EXIST:
			case CORRECT:
				return true;
			case NETWORK_FAILED:
				showAlertDialog(activity, R.string.warning, R.string.operation_not_allowed_network_poor);
				return false;
			default:
				return false;
		}
	}

	/**
	 * The dialog uses the given title and message resources plus a close button whose listener
	 * only dismisses it; the call returns at once without waiting for the user.
	 */
	private static void showAlertDialog(Activity mContext, int title, int msg) {
		CustomDialog.createOneButtonDialog(mContext,
				mContext.getResources().getString(title),
				mContext.getResources().getString(msg),
				null, mContext.getResources().getString(R.string.close), 
				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}
				);
	}
	
    private static final int SHOW_INPUT_METHOD = 1;
    private static Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_INPUT_METHOD:
                    ToolsForAll.ShowInputMethod(DTApplication.getInstance().getCurrentActivity());
                    break;
                default:
                    break;
            }
        }
        
    };
}
