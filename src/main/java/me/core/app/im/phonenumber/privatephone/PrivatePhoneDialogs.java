/*
 * Groups static helpers that either open a private-phone screen directly or show a one-, two- or
 * three-button dialog built by CustomDialog. Each public method returns without showing anything
 * while the application is in the background or the activity is null. Button handlers dismiss the
 * dialog first, then send tracking events, start another activity, send a broadcast, or hand the
 * item to VoicemailManager to order voicemail. The change-number flow chains two dialogs: its
 * confirm handler reads the account balance and, when the balance is below the change price, opens
 * the low-balance dialog instead of a number screen. Several handlers finish the calling activity
 * after starting the next screen, so callers should expect to be closed.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.PrivatePhoneChooseActivity;
import me.core.app.im.activity.PrivatePhoneChoosePremiumActivity;
import me.core.app.im.activity.PrivatePhoneConditionsActivity;
import me.core.app.im.activity.PrivatePhoneSearchActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.RenewFreeTwoWeaksPhoneActivity;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Declared abstract and holding only static methods, so it is used through the class name without
 * an instance.
 */
public abstract class PrivatePhoneDialogs {
	
	/**
	 * 保留号码的条件页面，免费两周的号码进入续费页面
	 * @param activity
	 * @param item
	 */
	public static void showKeepPhoneConditionsDialog(Activity activity, PrivatePhoneItemOfMine item) {
		// A null item returns before the background check, so neither screen opens and no event is
		// tracked.
		if (item == null) {
			return;
		}
		
		// Starting a screen while the app is in the background or with no activity is skipped;
		// every method below repeats this guard.
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		// 支付类型 1: 免费两周
		if (item.getPayType() == 1) {
			// Pay type 1 goes to the renewal screen, carrying the whole item under the
			// PrivatePhoneItemOfMine extra key; any other pay type, for example 2, goes to the
			// conditions screen through its static start helper.
			Intent intent = new Intent(activity, RenewFreeTwoWeaksPhoneActivity.class);
			intent.putExtra("PrivatePhoneItemOfMine", item);
			activity.startActivity(intent);
			// The tracked label records which of the two branches ran, so the two paths can be
			// counted apart.
			GaTracker.getInstance().trackEvent("PrivatePhoneBuyActivity", "KeepPhoneConditions TypeFreeTwoWeek");
		} else {
			PrivatePhoneConditionsActivity.start(activity, item);
			GaTracker.getInstance().trackEvent("PrivatePhoneBuyActivity", "KeepPhoneConditions other");
		}
		
		return;
	}
	
	/**
	 * 查找号码失败
	 * @param activity
	 */
	public static void showSearchPhoneFailedDialog(final Activity activity) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		Resources resources = activity.getResources();
		// The only button just closes the dialog and the user stays on the current screen; null is
		// passed as the fourth argument, as in the other one-button dialogs here.
		CustomDialog.createOneButtonDialog(
				activity, 
				resources.getString(R.string.private_phone_get_a_phone_num),
				resources.getString(R.string.private_phone_dialog_search_phone_failed), 
				null, 
				resources.getString(R.string.close), 
				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				 	}
				);
	}
	
	/**
	 * 号码已不可用
	 * @param phoneNum
	 */
	public static void showPhoneNoUnavailableDialog(
			final Activity activity, 
			final String phoneNum, 
			final String searchCode,
			final PrivatePhoneInfoCanApply canApply, 
			final int applyType) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		TZLog.i("PrivatePhoneDialog", "ShowDialogForPhoneNoUnavailable, phoneNum:" + phoneNum);
		
		// The number is formatted only for display in the message; the raw phoneNum is what gets
		// logged and later marked unavailable.
		String text = DtUtil.getFormatedPrivatePhoneNumber(phoneNum);
		Resources resources = activity.getResources();
		CustomDialog.createOneButtonDialog(activity, resources.getString(R.string.private_phone_dialog_unavailable),  
				resources.getString(R.string.private_phone_dialog_unavailable_text, text),
    			null, resources.getString(R.string.ok), 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The number is marked unavailable on the OK click, not when the dialog
						// appears, and before any navigation starts.
						PrivatePhoneNumberManager.getInstance().markPhoneNumberUnavailable(phoneNum);
						// With no canApply, the handler only marks the number and finishes the
						// activity, without opening another screen.
						if (canApply != null) {
							Intent intent = null;
							// Country code 1 goes to a chooser: apply types 5, 6 and 8 pick the
							// premium chooser and any other type the standard one, so applyType 7
							// with country code 1 opens PrivatePhoneChooseActivity. Both choosers
							// receive the original searchCode.
							if (canApply.countryCode == 1) {
								if (applyType == 5
										|| applyType == 8
										|| applyType == 6) {
									intent = new Intent(activity, PrivatePhoneChoosePremiumActivity.class);
								} else {
									intent = new Intent(activity, PrivatePhoneChooseActivity.class);
								}
								intent.putExtra("SearchCode", searchCode);
							} else {
								// Other country codes go to the search screen, with the apply
								// phone type looked up from the country code rather than taken
								// from the applyType argument, and no search code is passed.
								int applyPhoneType = PrivatePhoneNumberManager.getInstance().getApplyPhoneTypeByCountryCode(canApply.countryCode);
								intent = new Intent(activity, PrivatePhoneSearchActivity.class);
								intent.putExtra("applyPhoneType", applyPhoneType);
							}
							activity.startActivity(intent);
						} 
						// The calling activity finishes once OK is clicked in every case, whether
						// or not a new screen was started.
						activity.finish();
					}
		});
	}

	/**
	 * 打开号码条件页面
	 * @param activity
	 */
	public static void startPhoneConditions(Activity activity, int applyPhoneType, int country) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		// Only forwards type and country to the conditions screen's start helper once the guard
		// passes; no dialog is shown.
		PrivatePhoneConditionsActivity.start(activity, applyPhoneType, country);
	}

	/**
	 * 余额不足对话框
	 * @param activity
	 * @param bookCredits
	 * @param creditHaving
	 */
	public static void showChangePhoneNumLowBalanceDialog(final Activity activity, int bookCredits, String creditHaving) {
		// Logged before the guard, so the entry is written even when no dialog is shown.
		TZLog.i("PrivatePhoneDialog", "ShowDialogForChangePhoneNumLowBalance");
		
        if (DTApplication.getInstance().isAppInBackground() || activity == null) {
            return;
        }

        Resources resources = activity.getResources();

		// bookCredits is the credit amount required and creditHaving an already formatted balance
		// string, both substituted into the tip text; showChangePhoneNumDialog passes its change
		// price and the trimmed balance string.
		CustomDialog.createTwoButtonDialog(
                activity,
                resources.getString(R.string.private_phone_setting_change_dialog),
                resources.getString(R.string.private_phone_setting_change_dialog_tip_low,
                		bookCredits, creditHaving), 
                null,
                resources.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel sends the VOICEMAIL_ORDER_CANCEL broadcast through the
						// application instance rather than the activity, and leaves the activity
						// open.
						Intent intent = new Intent(BroadcastAction.VOICEMAIL_ORDER_CANCEL);
						DTApplication.getInstance().sendBroadcast(intent);
					}
				},

                resources.getString(R.string.more_get_credits), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, GetCreditsActivity.class);
                        // The credits screen gets isGetCredit set to false, and the calling
                        // activity is finished right after it is started.
                        intent.putExtra("isGetCredit", false);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
	}

	/**
	 * 显示更换手机号码Dialog
	 * @param activity
	 * @param item
	 */
	public static void showChangePhoneNumDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		// Logged before the guard, so the entry appears even when the dialog is suppressed.
		TZLog.i("PrivatePhoneDialog", "ShowDialogForChangePhoneNum");
		
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
        Resources resources = activity.getResources();

        // A null item stops here, after the resources lookup but before the price is read, so no
        // dialog appears.
        if (item == null) {
        	return;
        }
        
        // The price is computed once when the dialog opens and captured as final, so the message
        // text and the later balance check use the same value.
        final int price = PrivatePhoneNumberManager.getInstance().getChangePhoneNumberPrice(item);
        
        // The price is turned into text with price + "" before substitution into the tip.
        CustomDialog.createTwoButtonDialog(
               	activity,
               	resources.getString(R.string.private_phone_setting_change_dialog),
               	resources.getString(R.string.private_phone_setting_change_dialog_tip, price + ""), 
               	null,
               	resources.getString(R.string.no),
               	new DialogInterface.OnClickListener() {

   				@Override
   				public void onClick(DialogInterface dialog, int which) {
   					TZLog.i("PrivatePhoneDialog", "ShowDialogForChangePhoneNum, cancel");
   					dialog.dismiss();
   				}
			}, 
			resources.getString(R.string.yes), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TZLog.i("PrivatePhoneDialog", "ShowDialogForChangePhoneNum, yes");
					dialog.dismiss();
					GaTracker.getInstance().trackEvent("PrivatePhoneSettingActivity", "ChangeNumberAlertClickYES");
					
					// The balance is read at click time, not when the dialog was shown, and
					// converted twice: to a float credit count for the comparison and to a display
					// string for the follow-up dialog.
					float fMyBalance = AccountManager2.getInstance().getMyBalance();
					float myCredit = ToolsForCallRate.GetCreditForFloat(fMyBalance);
					String myBalance = ToolsForCallRate.GetCreditStrForCallRate(fMyBalance);
					
					// Worked case: with price 100 and a credit of 40 this check fails, so the
					// low-balance dialog opens with 100 and the trimmed balance string while this
					// activity stays open; a credit of exactly 100 passes, since the test is
					// strictly less than.
					if (myCredit < price) {
						myBalance = ToolsForAll.getMyBalanceForRemoveZero(myBalance);
						PrivatePhoneDialogs.showChangePhoneNumLowBalanceDialog(activity, price, myBalance);
						return;
					}
					
					// Apply types 1 and 2 open the chooser and any other type the search screen;
					// both receive the type and the current item, and the calling activity is
					// finished after the start.
					int applyPhoneType = PrivatePhoneNumberManager.getInstance().getApplyPhoneType(item);
					Intent intent = null;
					if (applyPhoneType == 1 
							|| applyPhoneType == 2) {
						intent = new Intent(activity, PrivatePhoneChooseActivity.class);
						intent.putExtra("applyPhoneType", applyPhoneType);
					} else {
						intent = new Intent(activity, PrivatePhoneSearchActivity.class);
						intent.putExtra("applyPhoneType", applyPhoneType);
					}
					intent.putExtra("PrivatePhoneItemOfMine", item);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		}
	
	/**
	 * 显示语音信箱上传成功的dialog
	 * @param activity
	 */
	public static void showVoicemailUploadOkDialog(Activity activity) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		Resources resources = activity.getResources();
		// Info dialog whose single OK only dismisses; the upload-failed and too-short dialogs
		// below follow the same shape with different message text.
		CustomDialog.createOneButtonDialog(activity, resources.getString(R.string.info),  
				resources.getString(R.string.private_phone_dialog_voicemail_upload_ok_text),
    			null, resources.getString(R.string.ok), 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
	}
	
	/**
	 * 显示语音信箱上传失败的Dialog
	 * @param activity
	 */
	public static void showVoicemailUploadFailedDialog(Activity activity) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		Resources resources = activity.getResources();
		CustomDialog.createOneButtonDialog(activity, resources.getString(R.string.info),  
				resources.getString(R.string.private_phone_dialog_voicemail_upload_failed_text),
    			null, resources.getString(R.string.ok), 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
	}
	
	/**
	 * 语音信箱上传的时间过短
	 * @param activity
	 */
	public static void showVoicemailTimeLessDialog(final Activity activity) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		Resources resources = activity.getResources();
		CustomDialog.createOneButtonDialog(activity, resources.getString(R.string.info),  
				resources.getString(R.string.private_phone_dialog_voicemail_time_less_text),
    			null, resources.getString(R.string.ok), 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
	}
	
	/**
	 * 按年支付语音信箱Dialog
	 * @param activity
	 * @param item
	 */
	public static void showPayYearDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		// Unlike the other voicemail dialogs, a null item is also rejected up front; the message
		// reads item.packageServiceId below.
		if (DTApplication.getInstance().isAppInBackground() || activity == null || item == null) {
			return;
		}
		
		// The show event is sent only after the guard passes, so suppressed dialogs are not
		// counted.
		GaTracker.getInstance().sendEvent("new_voice_mail", "show_pay_year_dialog", null, 0);
		
		TZLog.i("PrivatePhoneDialog", "ShowDialogForVoicemailOrder, item:" + item.getPhoneNumber());
		
		Resources resources = activity.getResources();
		// The yearly price for the item's package service id fills the tip text; Get now hands the
		// activity and item to VoicemailManager.orderVoicemail, while cancel only dismisses and
		// records an event.
		Dialog dialog = CustomDialog.createTwoButtonDialog(activity, 
				resources.getString(R.string.get_free_voice_mail_dialog_title), 
				resources.getString(R.string.voicemail_pay_year_tip, AppConfig.getInstance().getVoicemailPayYearPrice(item.packageServiceId)), 
				null, resources.getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TZLog.i("PrivatePhoneDialog", "ShowDialogForVoicemailOrder, dismiss.");
						dialog.dismiss();
						GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_year_dialog_cancel", null, 0);
					}
				}, 
				resources.getString(R.string.get_now), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TZLog.i("PrivatePhoneDialog", "ShowDialogForVoicemailOrder, apply.");
						dialog.dismiss();
						VoicemailManager.getInstance().orderVoicemail(activity, item);
						GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_year_dialog_pay", null, 0);
					}
				});
		// The returned dialog is checked for null before the cancel listener is attached; the
		// listener's body is empty, so cancelling runs no extra code and sends no event.
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	/**
	 * 低余额对话框
	 * @param activity
	 * @param bookCredits
	 * @param creditHaving
	 */
	public static void showLowBalanceDialog(final Activity activity, int bookCredits, String creditHaving) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		// Sent after the guard, whereas showTrialVoiceMailDialog, showSubscribeDialog and
		// showFreeVoiceMailDialog send their show event before it.
		GaTracker.getInstance().sendEvent("new_voice_mail", "show_low_balance_dialog", null, 0);
		
		Resources resources = activity.getResources();
		// Cancel only dismisses, the credits button opens the credits screen with isGetCredit
		// false, and the purchase button logs an entry and opens PurchaseActivity; neither of the
		// last two finishes the calling activity, unlike the change-number low-balance dialog.
		CustomDialog.createThreeButtonDialog(
               	activity,
               	resources.getString(R.string.private_phone_dialog_voicemail),
               	resources.getString(R.string.voicemail_low_credit_text, bookCredits, creditHaving), 
               	null,
               	resources.getString(R.string.cancel), 
               	new DialogInterface.OnClickListener() {

   				@Override
   				public void onClick(DialogInterface dialog, int which) {
   					dialog.dismiss();
   				}
			}, 
			resources.getString(R.string.more_get_credits), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
					Intent intent = new Intent(activity, GetCreditsActivity.class);
					intent.putExtra("isGetCredit", false);
					
					activity.startActivity(intent);
				}
			}, 
			activity.getString(R.string.more_get_credits_purchase), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The entry is logged under PurchaseActivity.tag before the purchase screen is
					// started.
					GaTracker.getInstance().logEntry(PurchaseActivity.tag, "[15]");
					Intent intent = new Intent(activity, PurchaseActivity.class);
					activity.startActivity(intent);
				}
			});
	}
	
	/**
	 * 试用Dialog
	 * @param activity
	 * @param item
	 */
	public static void showTrialVoiceMailDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		// Sent before the guard, so the show is counted even when the dialog is suppressed.
		GaTracker.getInstance().sendEvent("new_voice_mail", "vocie_mail_show_trial_dialog", null, 0);
		
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		Resources resources = activity.getResources();
		// The content takes three values in order: the yearly price and the one-time price for the
		// item's package service id, then the free trial day count.
		CustomDialog.createTwoButtonDialog(activity, 
				resources.getString(R.string.get_free_voice_mail_dialog_title), 
				resources.getString(R.string.get_trial_voice_mail_dialog_content, 
						AppConfig.getInstance().getVoicemailPayYearPrice(item.packageServiceId), 
						AppConfig.getInstance().getVoicemailPayOncePrice(item.packageServiceId), 
						AppConfig.getInstance().getFreeTrialDayCount()), 
				null, 
				resources.getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GaTracker.getInstance().sendEvent("new_voice_mail", "vocie_mail_show_trial_dialog_cancel", null, 0);
					}
				}, 
				resources.getString(R.string.get_now), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming starts the voicemail order for this item with the calling
						// activity, after the dialog is gone.
						VoicemailManager.getInstance().orderVoicemail(activity, item);
						GaTracker.getInstance().sendEvent("new_voice_mail", "vocie_mail_show_trial_dialog_pay", null, 0);
					}
				});
		
	}
	
	/**
	 * 语音信箱必需开通Dialog
	 * @param activity
	 * @param item
	 */
	public static void showPayFreeRequiredDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		// Here the show event comes after the guard, so only dialogs actually shown are counted.
		GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_free_required_dialog", null, 0);
		
		Resources resources = activity.getResources();
		// The message takes the free trial times per day first, then the yearly price for the
		// item's package service id.
		CustomDialog.createTwoButtonDialog(
               	activity,
               	resources.getString(R.string.voice_mail_required_title),
               	resources.getString(R.string.voice_mail_require_enable, AppConfig.getInstance().getFreeTrialTimesPerDay(), AppConfig.getInstance().getVoicemailPayYearPrice(item.packageServiceId)), 
               	null,
               	resources.getString(R.string.cancel),
               	new DialogInterface.OnClickListener() {

   				@Override
   				public void onClick(DialogInterface dialog, int which) {
   					dialog.dismiss();
   					GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_free_required_dialog_cancel", null, 0);
   				}
				}, 
				resources.getString(R.string.get_now), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						VoicemailManager.getInstance().orderVoicemail(activity, item);
						GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_free_required_dialog_pay", null, 0);
					}
				}
			);
	}
	
	/**
	 * 语音信箱单次支付Dialog
	 * @param activity
	 * @param item
	 */
	public static void showPayOnceRequiredDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_once_required_dialog", null, 0);
		
		Resources resources = activity.getResources();
		// The one-time price comes first here, followed by the pay-once times per day; the string
		// resource receives them in that order.
		CustomDialog.createTwoButtonDialog(
              	activity,
              	resources.getString(R.string.voice_mail_required_title),
              	resources.getString(R.string.block_voice_mail_for_pay_once_tip, 
              			AppConfig.getInstance().getVoicemailPayOncePrice(item.packageServiceId), AppConfig.getInstance().getPayOnceTimesPerDay()), 
              	null,
              	resources.getString(R.string.cancel),
              	new DialogInterface.OnClickListener() {

  				@Override
  				public void onClick(DialogInterface dialog, int which) {
  					dialog.dismiss();
  					GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_once_required_dialog_cancel", null, 0);
  				}
				}, 
				resources.getString(R.string.get_now), 
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming orders voicemail the same way as the other voicemail dialogs;
					// only the tracked label differs.
					VoicemailManager.getInstance().orderVoicemail(activity, item);
					GaTracker.getInstance().sendEvent("new_voice_mail", " show_pay_once_required_dialog_pay", null, 0);
				}
			});
		
	}
	
	/**
	 * 订阅Dialog
	 * @param activity
	 * @param item
	 */
	public static void showSubscribeDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		// Sent before the guard, so it is counted even when nothing is shown.
		GaTracker.getInstance().sendEvent("new_voice_mail", "show_subscribe_dialog", null, 0);
		
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
		
		Resources resources = activity.getResources();
		// The confirm button uses the OK label, and the content shows only the yearly price for
		// the item's package service id.
		CustomDialog.createTwoButtonDialog(activity, 
				resources.getString(R.string.subscribe_info), 
				resources.getString(R.string.subscribe_content,
						AppConfig.getInstance().getVoicemailPayYearPrice(item.packageServiceId)), 
				null, 
				resources.getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GaTracker.getInstance().sendEvent("new_voice_mail", " show_subscribe_dialog_cancel", null, 0);
					}
				}, 
				resources.getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						VoicemailManager.getInstance().orderVoicemail(activity, item);
						GaTracker.getInstance().sendEvent("new_voice_mail", " show_subscribe_dialog_pay", null, 0);
					}
				});
	}
	
	
	/**
	 * 免费语音信箱Dialog
	 * @param activity
	 * @param item
	 */
	public static void showFreeVoiceMailDialog(final Activity activity, final PrivatePhoneItemOfMine item) {
		// Sent before the guard, like the trial and subscribe dialogs.
		GaTracker.getInstance().sendEvent("new_voice_mail", "show_free_dialog", null, 0);
		if (DTApplication.getInstance().isAppInBackground() || activity == null) {
			return;
		}
        
        Resources resources = activity.getResources();
		// Same arguments as the pay-free-required dialog, free trial times per day then yearly
		// price, but with the free voicemail title and content.
		CustomDialog.createTwoButtonDialog(
                	activity,
                	resources.getString(R.string.get_free_voice_mail_dialog_title),
                	resources.getString(R.string.get_free_voice_mail_dialog_content, AppConfig.getInstance().getFreeTrialTimesPerDay(), AppConfig.getInstance().getVoicemailPayYearPrice(item.packageServiceId)), 
                	null,
                	resources.getString(R.string.cancel), 
                	new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GaTracker.getInstance().sendEvent("new_voice_mail", " show_free_dialog_cancel", null, 0);
				}
			}, 
			resources.getString(R.string.get_now), 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Get now orders voicemail for this item, then records the pay event.
					VoicemailManager.getInstance().orderVoicemail(activity, item);
					GaTracker.getInstance().sendEvent("new_voice_mail", " show_free_dialog_pay", null, 0);
				}
			});
	}

}
