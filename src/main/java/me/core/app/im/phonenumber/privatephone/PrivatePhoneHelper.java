/*
 * Gathers static helpers for the user's private phone numbers, all working on
 * PrivatePhoneItemOfMine records looked up through the PrivatePhoneNumberManager singleton. Block
 * handling reads a number's call-block setting bits, block list and block-all white list to decide
 * whether a caller is blocked. The block and unblock paths edit those same fields, then either
 * open PrivatePhoneSettingMuteActivity with the edited item for a result, or save it with tag 100
 * under a 30-second waiting dialog. Other helpers map pay types to UI type codes, read prices from
 * PrivatePhoneOrderPriceManager, and format or normalize numbers for display. The class keeps no
 * state of its own beyond its log tag.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.dialog.CustomDialog;
import app.contacts.ContactFieldKeys;
import app.dialog3.DialogFactory;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PrivatePhoneBuyActivity;
import me.core.app.im.activity.PrivatePhoneSettingMuteActivity;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.NumberPrice;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public abstract class PrivatePhoneHelper {
  /**
   * Log tag passed to each TZLog call in this class.
   */
  public static String TAG = "PrivatePhoneUtil";

  /**
   * Decides whether a caller (the second argument) is blocked on one of the user's own numbers. An
   * unknown own number, or one with call blocking off, never blocks anyone. With bit 1 set, every
   * caller is blocked unless a non-empty white list holds it. Without bit 1, the literal
   * 99999999999 follows bit 8 alone. Any other caller is blocked when bit 2 is set and it is not a
   * saved contact, or when it is in the block list.
   */
  public static boolean isNumberBlocked(String privateNumber, String GET_NUMBER_FORMAT_MAX_INT_LENGTH) {

    PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findOwnNumber(privateNumber);
    if (item == null) {
      return false;
    }

    boolean useBlock = PrivatePhoneNumberManager.getInstance().hasCallBlock(item);
    if (!useBlock) {
      return false;
    }

    boolean isBlockAll = PrivatePhoneNumberManager.getInstance().hasCallBlockBit1(item);

    boolean isBlocked = false;
    if (isBlockAll) {
      //Block all
      ArrayList<String> whiteList = item.getBlockAllWhiteList();
      // A null or empty white list exempts nobody, so block-all then blocks every caller.
      if (whiteList != null && whiteList.size() > 0) {
        if (!whiteList.contains(GET_NUMBER_FORMAT_MAX_INT_LENGTH)) {
          isBlocked = true;
        }
      } else {
        isBlocked = true;
      }
    } else {
      // This one literal is judged only by bit 8, never by the contact check or the block list.
      if ("99999999999".equals(GET_NUMBER_FORMAT_MAX_INT_LENGTH)) {
        isBlocked = PrivatePhoneNumberManager.getInstance().hasCallBlockBit8(item);
      } else {
        if (PrivatePhoneNumberManager.getInstance().hasCallBlockBit2(item)) {
          if (ContactDataManager.getInstance().findContactByNumber(GET_NUMBER_FORMAT_MAX_INT_LENGTH) == null) {
            isBlocked = true;
          }
        }

        // Only consulted when the contact check has not already blocked the caller.
        if (!isBlocked) {
          ArrayList<String> blockList = item.getBlockNumberList();
          if (blockList != null && blockList.size() > 0) {
            isBlocked = blockList.contains(GET_NUMBER_FORMAT_MAX_INT_LENGTH);
          }
        }
      }
    }

    return isBlocked;
  }

  /**
   * Picks one of two string resources by setupOk and shows it as a short toast; context must not
   * be null.
   */
  public static void showSetupResultToast(Context context, boolean setupOk) {
    String successMsg = context.getString(R.string.set_up_seccessfully);
    String failedMsg = context.getString(R.string.set_up_private_phone_setting_failed);

    String msg = setupOk ? successMsg : failedMsg;
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Reports whether any block-related field differs between two versions of a number; null on
   * either side counts as no change. Once useBlock matches, two items whose call-block setting is
   * 0 are treated as equal even if their handle, SMS flag or lists differ. Otherwise it compares
   * handle, setting, allowReceiveSMS, block list and white list in that order, and the first
   * difference returns true.
   */
  public static boolean isBlockSettingChanged(PrivatePhoneItemOfMine oldItem, PrivatePhoneItemOfMine newItem) {
    if (oldItem == null || newItem == null) {
      return false;
    }

    boolean useBlockChanged = oldItem.useBlock != newItem.useBlock;
    if (useBlockChanged) {
      return true;
    }

    if (oldItem.getCallBlockSetting() == 0 && newItem.getCallBlockSetting() == 0) {
      return false;
    }

    boolean handleChanged = oldItem.getCallBlockHandle() != newItem.getCallBlockHandle();
    if (handleChanged) {
      return true;
    }

    boolean settingChanged = oldItem.getCallBlockSetting() != newItem.getCallBlockSetting();
    if (settingChanged) {
      return true;
    }

    boolean allowReceiveChanged = oldItem.allowReceiveSMS != newItem.allowReceiveSMS;
    if (allowReceiveChanged) {
      return true;
    }

    // isSameList is true when the lists match, so a false result here means the block list
    // changed.
    boolean blockListChanged = isSameList(oldItem.getBlockNumberList(), newItem.getBlockNumberList());
    if (!blockListChanged) {
      return true;
    }

    boolean whiteListChanged = isSameList(oldItem.getBlockAllWhiteList(), newItem.getBlockAllWhiteList());
    if (!whiteListChanged) {
      return true;
    }

    return false;
  }

  /**
   * Treats null and empty as the same list, so null against [] gives true, while null against a
   * non-empty list gives false. Two non-null lists are compared element by element, in order, with
   * Arrays.equals, so ["a","b"] against ["b","a"] gives false.
   */
  public static boolean isSameList(ArrayList<String> oldList, ArrayList<String> newList) {
    if ((oldList == null || oldList.isEmpty()) && (newList == null || newList.isEmpty())) {
      return true;
    }

    if (oldList == null && newList != null && newList.size() != 0) {
      return false;
    }

    if (oldList != null && oldList.size() != 0 && newList == null) {
      return false;
    }

    if (oldList != null && newList != null) {
      Object[] old_list_cast = oldList.toArray();
      Object[] new_list_cast = newList.toArray();
      boolean firstListChanged = Arrays.equals(old_list_cast, new_list_cast);
      return firstListChanged;
    }

    //They are different
    return false;
  }

  /**
   * Shows a warning dialog with the two vanity strings and the given click listener, and returns
   * it so the caller can dismiss it.
   */
  public static Dialog showNoFreeVanityDialog(Context context, View.OnClickListener listener) {
    Resources resources = context.getResources();
    Dialog dialog = DialogFactory.showWarningDialogWithAction(context, resources.getString(R.string.vanity_no_free_dualog_title),
        resources.getString(R.string.vanity_no_free_dualog_content), listener);
    return dialog;
  }

  /**
   * Does nothing unless the logged-in network check passes. It then unblocks callerNumber with no
   * extra list, using 4101 as the request code if the settings screen is opened.
   */
  public static void unblockNumberIfConnected(DTActivity dtActivity, String privateNumber, String callerNumber) {
    if (!ToolsForConnect.CheckNetworkStatusForLogined(dtActivity)) {
      return;
    }

    gotoUnblockSetting(dtActivity, privateNumber, null, callerNumber, 4101);
  }

  /**
   * Exact string match against five codes: "800" gives true, while "1800", " 800" and null give
   * false.
   */
  public static boolean isTollFreeNumber(String areaCode) {
    String[] tollFreeList = new String[]{"800", "888", "877", "866", "855"};
    boolean isTollFree = false;
    if (areaCode == null) {
      return false;
    }
    if (areaCode.equals(tollFreeList[0]) || areaCode.equals(tollFreeList[1]) || areaCode.equals(tollFreeList[2]) || areaCode.equals(tollFreeList[3]) || areaCode.equals(tollFreeList[4])) {
      isTollFree = true;
    }
    return isTollFree;
  }

  /**
   * True when either the use-voicemail flag or the voicemail status is 1; item must not be null.
   */
  public static boolean hasVoicemail(PrivatePhoneItemOfMine item) {
    boolean useVoicemail = false;
    if (item.getUseVoicemail() == 1 || item.getVoicemailStatus() == 1) {
      useVoicemail = true;
    }
    return useVoicemail;
  }

  /**
   * Adds blockNumber to the item's block list, skipping empty numbers and duplicates, and adjusts
   * its call-block setting. It then wraps the item in an intent for
   * PrivatePhoneSettingMuteActivity with IncomingType 1. The passed item itself is edited, not a
   * clone. When item is null it edits nothing and returns null; the caller starts the intent.
   */
  public static Intent createBlockIntent(PrivatePhoneItemOfMine item, String blockNumber) {
    Intent intent = null;
    if (item != null) {
      ArrayList<String> blockList = item.getBlockNumberList();
      // A missing list is replaced by a new one, which is stored back on the item below.
      if (blockList == null) {
        blockList = new ArrayList<String>();
      }
      boolean hasNumberToBlock = false;
      if (blockNumber != null && !blockNumber.isEmpty()) {
        hasNumberToBlock = true;
      }

      if (hasNumberToBlock) {
        if (!blockList.contains(blockNumber)) {
          blockList.add(blockNumber);
        }
      }

      item.blockNumberList = blockList;
      int currentSetting = item.getCallBlockSetting();
      // Setting 0 becomes 4 and 2 becomes 6; any other value is kept.
      if (currentSetting == 0) {
        item.callBlockSetting = 4;
      } else if (currentSetting == 2) {
        item.callBlockSetting = 6;
      }
      TZLog.i(TAG, "GotoPrivatePhoneSettingBlockActivity...item != null...");
      intent = new Intent(DTApplication.getInstance(), PrivatePhoneSettingMuteActivity.class);
      intent.putExtra("IncomingType", 1);
      intent.putExtra("PrivatePhoneItemOfMine", item);
      boolean hasVoicemail = PrivatePhoneHelper.hasVoicemail(item);
      // FromSmsOrRecords is added only when hasVoicemail finds neither voicemail flag at 1.
      if (!hasVoicemail) {
        intent.putExtra("FromSmsOrRecords", true);
      }
    } else {
      TZLog.i(TAG, "GotoPrivatePhoneSettingBlockActivity...item == null...");
    }
    return intent;
  }

  /**
   * Maps a pay type code to a UI type code. Codes 2 and 3 swap (2 gives 3, 3 gives 2), and 1, 5, 6
   * and 7 map to themselves. Any other value, such as 4 or 8, falls back to 2.
   */
  public static int mapPayType(int payType) {
    if (payType == 1) {
      return 1;
    } else if (payType == 2) {
      return 3;
    } else if (payType == 3) {
      return 2;
    } else if (payType == 5) {
      return 5;
    } else if (payType == 6) {
      return 6;
    } else if (payType == 7) {
      return 7;
    }
    return 2;
  }

  /**
   * Opens PrivatePhoneBuyActivity for the given item, with the UI type in the TypeUI extra.
   */
  public static void gotoBuyActivity(Activity activity, int typeUi, PrivatePhoneItemOfMine item) {
    Intent i = new Intent(activity, PrivatePhoneBuyActivity.class);
    i.putExtra("PrivatePhoneItemOfMine", item);
    i.putExtra("TypeUI", typeUi);
    activity.startActivity(i);
  }

  /**
   * Starts from mapPayType of the item's pay type, then lets the phone type override it: phone
   * type 3 gives 9 and phone type 2 gives 8. For example, pay type 2 with phone type 1 gives 3.
   */
  public static int getItemUiType(PrivatePhoneItemOfMine item) {
    int phoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(item);
    int uiType = PrivatePhoneHelper.mapPayType(item.getPayType());
    if (phoneType == 3) {
      uiType = 9;
    } else if (phoneType == 2) {
      uiType = 8;
    }
    return uiType;
  }

  /**
   * Looks up the price record for UI type 5 or 6; any other type returns null. For type 5, a first
   * number (country code 1, no non-expired numbers, flag count 0 or 1) uses findPriceType2 when
   * the free chance is 1, and otherwise the combined price for 0 numbers. Every other user gets
   * the combined price for their current count, e.g. 2 numbers gives findCombinedPrice(2).
   */
  public static NumberPrice getNumberPrice(int typeUi) {
    NumberPrice price = null;
    if (typeUi == 5) {
      int orderedCount = PrivatePhoneDataManager.getInstance().getNonExpiredPhoneNumbers().size();
      short countryCode = DTSystemContext.getCountryCode();
      int locationCount = AccountManager2.getInstance().getFlagCount();
      boolean isFirstNumber = orderedCount == 0 && countryCode == 1 && (locationCount == 0 || locationCount == 1);
      if (isFirstNumber) {
        int freeChance = PrivatePhoneDataManager.getInstance().getFreeChance();
        if (freeChance == 1) {
          price = PrivatePhoneOrderPriceManager.getInstance().findPriceType2();
        } else {
          price = PrivatePhoneOrderPriceManager.getInstance().findCombinedPrice(0);
        }
      } else {
        price = PrivatePhoneOrderPriceManager.getInstance().findCombinedPrice(orderedCount);
      }
    } else if (typeUi == 6) {
      price = PrivatePhoneOrderPriceManager.getInstance().findPriceType3();
    }
    return price;
  }

  /**
   * Same branches as getNumberPrice, but returns the integer from the matching getter, and 0 for
   * types other than 5 and 6. Both methods need the same edits so the record and its value stay in
   * step.
   */
  public static int getNumberPriceValue(int typeUi) {
    int priceValue = 0;
    if (typeUi == 5) {
      int orderedCount = PrivatePhoneDataManager.getInstance().getNonExpiredPhoneNumbers().size();
      short countryCode = DTSystemContext.getCountryCode();
      int locationCount = AccountManager2.getInstance().getFlagCount();
      boolean isFirstNumber = orderedCount == 0 && countryCode == 1 && (locationCount == 0 || locationCount == 1);
      if (isFirstNumber) {
        int freeChance = PrivatePhoneDataManager.getInstance().getFreeChance();
        if (freeChance == 1) {
          priceValue = PrivatePhoneOrderPriceManager.getInstance().getPriceType2();
        } else {
          priceValue = PrivatePhoneOrderPriceManager.getInstance().getTotalPrice(0);
        }
      } else {
        priceValue = PrivatePhoneOrderPriceManager.getInstance().getTotalPrice(orderedCount);
      }
    } else if (typeUi == 6) {
      priceValue = PrivatePhoneOrderPriceManager.getInstance().getPriceType3();
    }
    return priceValue;
  }
  
  /**
   * For type 5 it returns getTotalPrice for the current count of non-expired numbers, without the
   * first-number check used above. For type 6 it returns getPriceType3, and for any other type 0.
   */
  public static int getAvailableCount(int typeUi) {
    int availableCount = 0;
    if (typeUi == 5) {
      int orderedCount = PrivatePhoneDataManager.getInstance().getNonExpiredPhoneNumbers().size();
      availableCount = PrivatePhoneOrderPriceManager.getInstance().getTotalPrice(orderedCount);
    } else if (typeUi == 6) {
      availableCount = PrivatePhoneOrderPriceManager.getInstance().getPriceType3();
    }
    return availableCount;
  }

  /**
   * Types 5 and 6 go through getNumberPriceValue; every other type uses the manager's credit price
   * for a new number.
   */
  public static int getPriceForType(int typeUi) {
    int payCreditValue = 0;
    if (typeUi == 5) {
      payCreditValue = PrivatePhoneHelper.getNumberPriceValue(5);
    } else if (typeUi == 6) {
      payCreditValue = PrivatePhoneHelper.getNumberPriceValue(6);
    } else {
      payCreditValue = PrivatePhoneNumberManager.getInstance().getCreditPriceForNewNumber();
    }
    return payCreditValue;
  }

  /**
   * Makes the first occurrence of itemToHighLight clickable, and returns null when it does not
   * occur. For "Tap Help now" and "Help", the span covers indexes 4 to 8. An empty item matches at
   * index 0 and gives a zero-length span. Neither string may be null.
   */
  public static SpannableString createHighlightSpan(ClickableSpan clickableSpanToHighLight, String fullString, String itemToHighLight) {
    boolean containsItem = fullString.contains(itemToHighLight);
    if (!containsItem) {
      return null;
    }
    int start = fullString.indexOf(itemToHighLight);
    int end = start + itemToHighLight.length();

    SpannableString ss = new SpannableString(fullString);
    ss.setSpan(clickableSpanToHighLight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ss;
  }

  /**
   * UI type for an expired number: pay types 1, 2, 3, 5 and 7 give 7, 6 gives 6, 8 gives 5, and
   * anything else gives 0.
   */
  public static int getUiTypeForExpiredPrivateNum(int payType) {
    TZLog.d(TAG, "GetUiTypeForExpiredPrivateNum payType = " + payType);
    int uiType = 0;
    if (payType == 1 || payType == 2 || payType == 3 || payType == 5 || payType == 7) {
      uiType = 7;
    } else if (payType == 6) {
      uiType = 6;
    } else if (payType == 8) {
      uiType = 5;
    }
    return uiType;
  }

  /**
   * Status UI type: pay types 1 and 7 give 11, 3 gives 7, and 5, 6 and 8 map to themselves. Every
   * other value, pay type 2 included, gives 0.
   */
  public static int getStatusUiType(int payType) {
    int uiType = 0;
    if (payType == 1) {
      uiType = 11;
    } else if (payType == 3) {
      uiType = 7;
    } else if (payType == 5) {
      uiType = 5;
    } else if (payType == 6) {
      uiType = 6;
    } else if (payType == 7) {
      uiType = 11;
    } else if (payType == 8) {
      uiType = 8;
    }
    return uiType;
  }
  /**
   * Network-gated entry to gotoBlockSetting for a single caller, with request code 4101.
   */
  public static void gotoBlockSettingIfConnected(DTActivity dtActivity, String privateNumber, String callerNumber) {
    if (!ToolsForConnect.CheckNetworkStatusForLogined(dtActivity)) {
      return;
    }

    gotoBlockSetting(dtActivity, privateNumber, null, callerNumber, 4101);
  }

  /**
   * Without voicemail, nothing is saved here. The edited copy goes to the block settings screen, which
   * saves it. With voicemail, it is saved directly under tag 100.
   */
  public static void gotoBlockSetting(DTActivity dtActivity, String privateNumber, ArrayList<String> blockedNumberList, String otherNumber, int requestType) {

    // A null or empty private number, or one the manager cannot find, ends the call with no screen
    // and no save.
    if (privateNumber == null || privateNumber.isEmpty()) {
      return;
    }

    PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(privateNumber);

    if (item == null) {
      TZLog.i(TAG, "GotoPrivatePhoneSettingBlockActivity, item is null, privateNum:" + privateNumber);
      return;
    }

    // Captured before any edits so the voicemail path below can tell whether blocking is being
    // switched on for the first time.
    boolean hadCallBlock = PrivatePhoneNumberManager.getInstance().hasCallBlock(item);
    // Changes go to a copy so the stored item stays untouched until the setting is saved
    PrivatePhoneItemOfMine newItem = (PrivatePhoneItemOfMine) item.clone();
    boolean isBlockAll = PrivatePhoneNumberManager.getInstance().hasCallBlockBit1(newItem);

    // In block-all mode, blocking means taking the numbers out of the white list; with a null
    // white list nothing changes.
    if (isBlockAll) {
      //Block all
      ArrayList<String> whiteList = newItem.getBlockAllWhiteList();
      if (whiteList != null) {
        if (blockedNumberList != null && blockedNumberList.size() > 0) {
          for (String blockNumber : blockedNumberList) {
            whiteList.remove(blockNumber);
          }
        }

        if (otherNumber != null && !otherNumber.isEmpty()) {
          whiteList.remove(otherNumber);
        }

        newItem.blockAllWhiteList = whiteList;
      }
    } else if ("99999999999".equals(otherNumber)) {
      newItem.callBlockSetting = PrivatePhoneNumberManager.getInstance().withCallBlockBit8(item, true);
    } else {
      // Any other number is merged into the block list without duplicates, and bit 4 is set.
      // Example: list ["A"], blockedNumberList ["A","B"] and otherNumber "C" give ["A","B","C"].
      ArrayList<String> fullBlockList = newItem.getBlockNumberList();
      if (fullBlockList == null) {
        fullBlockList = new ArrayList<String>();
      }

      if (blockedNumberList != null && blockedNumberList.size() > 0) {
        for (String blockNumber : blockedNumberList) {
          if (!fullBlockList.contains(blockNumber)) {
            fullBlockList.add(blockNumber);
          }
        }
      }

      if (otherNumber != null && !otherNumber.isEmpty() && !fullBlockList.contains(otherNumber)) {
        fullBlockList.add(otherNumber);
      }

      newItem.blockNumberList = fullBlockList;
      newItem.callBlockSetting = PrivatePhoneNumberManager.getInstance().withCallBlockBit4(item, true);
    }

    TZLog.i(TAG, "GotoPrivatePhoneSettingBlockActivity, privateNum:" + privateNumber);

    // Without voicemail, the edited copy goes to the settings screen with IncomingType 3 and the
    // request code. The method returns before the useBlock and handle step.
    if (newItem.getUseVoicemail() != 1 && newItem.getVoicemailStatus() != 1) {
      Intent i = new Intent(dtActivity, PrivatePhoneSettingMuteActivity.class);
      i.putExtra("FromSmsOrRecords", true);
      i.putExtra("IncomingType", 3);
      i.putExtra("PrivatePhoneItemOfMine", newItem);
      dtActivity.startActivityForResult(i, requestType);
      return;
    }

    // Only when blocking goes from off to on are useBlock and the handle forced to 1; a setup that
    // was already active keeps its handle.
    if (!hadCallBlock && PrivatePhoneNumberManager.getInstance().hasCallBlock(newItem)) {
      newItem.useBlock = 1;
      newItem.callBlockHandle = 1;
    }

    PrivatePhoneNumberManager.getInstance().updatePhoneNumberSettingWithTag(newItem, 100);
    // The waiting dialog times out after 30000 ms and then shows the network exception dialog;
    // this method does not close it itself.
    dtActivity.showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {
      @Override
      public void onTimeout() {
        DialogUtil.ShowDialogForNetworkException();
      }
    });
  }

  /**
   * Reverse of gotoBlockSetting, but it edits the item returned by findNumber directly instead of
   * a clone. In block-all mode the numbers are added to the white list and saved. Otherwise bit 8
   * is cleared for the literal 99999999999, and a stranger check may divert to a dialog. If it
   * does not, the numbers are removed from the block list and the item is saved with tag 100.
   */
  public static void gotoUnblockSetting(final DTActivity dtActivity, String privateNumber, ArrayList<String> blockedNumberList, final String otherNumber, final int requestType) {

    if (privateNumber == null || privateNumber.isEmpty()) {
      return;
    }

    final PrivatePhoneItemOfMine item = PrivatePhoneNumberManager.getInstance().findNumber(privateNumber);

    if (item == null) {
      TZLog.i(TAG, "GotoPrivatePhoneSettingUnBlockActivity...item == null...privateNum="+privateNumber);
      return;
    }

    TZLog.i(TAG, "GotoPrivatePhoneSettingUnBlockActivity, privateNum:" + privateNumber);

    boolean isBlockAll = PrivatePhoneNumberManager.getInstance().hasCallBlockBit1(item);

    // Unblocking under block-all means exempting the numbers through the white list; a null white
    // list returns without saving.
    if (isBlockAll) {
      //Block all
      ArrayList<String> whiteList = item.getBlockAllWhiteList();
      if (whiteList == null) {
        return;
      }
      if (blockedNumberList != null && blockedNumberList.size() > 0) {
        for(String blockNumber : blockedNumberList) {
          if (!whiteList.contains(blockNumber)) {
            whiteList.add(blockNumber);
          }
        }
      }

      if (otherNumber != null && !otherNumber.isEmpty()) {
        if (!whiteList.contains(otherNumber)) {
          whiteList.add(otherNumber);
        }
      }

      PrivatePhoneNumberManager.getInstance().updatePhoneNumberSettingWithTag(item, 100);
      dtActivity.showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {
        @Override
        public void onTimeout() {
          DialogUtil.ShowDialogForNetworkException();
        }
      });
    } else {
      // The bit-8 change is made on the item before the checks below, so it stays on the item even
      // if a later step returns without saving.
      if ("99999999999".equals(otherNumber)) {
        boolean isBlocked = PrivatePhoneNumberManager.getInstance().hasCallBlockBit8(item);
        if (isBlocked) {
          int newSetting = PrivatePhoneNumberManager.getInstance().withCallBlockBit8(item, false);
          item.callBlockSetting = newSetting;
        }
      }
      
      // With bit 2 set, isNumberBlocked still blocks a non-contact caller after it leaves the
      // block list, so the user is asked first.
      if (PrivatePhoneNumberManager.getInstance().hasCallBlockBit2(item)) {
        String firstNumber = null;
        boolean isStranger = false;
        if (blockedNumberList != null && blockedNumberList.size() > 0) {
          firstNumber = blockedNumberList.get(0);
          if (ContactDataManager.getInstance().findContactByNumber(firstNumber) == null) {
            //Not a contact
            isStranger = true;
          }
        }
        
        // A non-null otherNumber replaces the first list entry as the number offered for saving.
        // Either one being a non-contact marks the case as a stranger.
        if (otherNumber != null) {
          firstNumber = otherNumber;
          if (ContactDataManager.getInstance().findContactByNumber(otherNumber) == null) {
            //Not a contact
            isStranger = true;
          }
        }
        
        // Neither dialog button saves anything here. The first button opens the settings screen
        // with the item and request code; the second starts adding the number as a system contact.
        if (isStranger) {
          final String numberToAdd = firstNumber;
          CustomDialog.createTwoButtonDialog(dtActivity,
              dtActivity.getString(R.string.warning),
              dtActivity.getString(R.string.private_phone_block_setting_unblock_stranger_tip),
              null, dtActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  Intent i = new Intent(dtActivity, PrivatePhoneSettingMuteActivity.class);
                  i.putExtra("FromSmsOrRecords", true);
                  i.putExtra("IncomingType", 3);
                  i.putExtra("PrivatePhoneItemOfMine", item);
                  dtActivity.startActivityForResult(i, requestType);
                }
              }, dtActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  openContactWithNumber(dtActivity, numberToAdd);
                }
              });
          return;
        }
      }

      // A null block list ends the call without saving.
      ArrayList<String> fullBlockList = item.getBlockNumberList();
      if (fullBlockList == null) {
        return;
      }

      if (blockedNumberList != null && blockedNumberList.size() > 0) {
        for (String blockNumber : blockedNumberList) {
          fullBlockList.remove(blockNumber);
        }
      }

      if (otherNumber != null && !otherNumber.isEmpty()) {
        fullBlockList.remove(otherNumber);
      }

      // Emptying the block list clears bit 4; if the resulting setting is 0, useBlock is also set
      // to 0 before the save.
      int fullBlockListSize = fullBlockList.size();
      if (fullBlockListSize == 0) {
        int callBlockMode = PrivatePhoneNumberManager.getInstance().withCallBlockBit4(item, false);
        item.callBlockSetting = callBlockMode;
      }

      if (item.callBlockSetting == 0) {
        item.useBlock = 0;
      }

      PrivatePhoneNumberManager.getInstance().updatePhoneNumberSettingWithTag(item, 100);
      dtActivity.showWaitingDialog(30000, R.string.wait, new DTActivity.TimeoutCallback() {
        @Override
        public void onTimeout() {
          DialogUtil.ShowDialogForNetworkException();
        }
      });
    }
  }

  /**
   * Counts a char as CJK when it lies in one of six Unicode blocks. These include general
   * punctuation and halfwidth/fullwidth forms, so an em dash (U+2014) or a fullwidth letter also
   * returns true.
   */
  public static boolean isCjkChar(char c) {
    UnicodeBlock ub = UnicodeBlock.of(c);
    return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
        || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
        || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
        || ub == UnicodeBlock.GENERAL_PUNCTUATION
        || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
        || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
  }

  /**
   * An empty string returns false, and str must not be null; the scan stops at the first matching
   * char.
   */
  public static boolean containsCjk(String str) {
    char[] chars = str.toCharArray();
    int len = chars.length;
    if (len <= 0) {
      return false;
    }
    for (int i = 0; i < len; i++) {
      if (isCjkChar(chars[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Builds a ContactBean with one phone entry, labelled with the string for phone type 1 and
   * carrying the number, and hands it to ContactManager.insertSystemContact.
   */
  public static void openContactWithNumber(Activity activity, String number) {
    ContactBean contactBean = new ContactBean();
    ArrayList<Map<String, String>> phoneList = new ArrayList<Map<String,String>>();
    int phoneType = 1;
    String phoneTypeText = activity.getString(GlobalForContactType.getResourceIdByPhoneType(phoneType));
    Map<String,String> phoneMap = new HashMap<String, String>();
    phoneMap.put(ContactFieldKeys.personPhoneLabelKey, phoneTypeText);
    phoneMap.put(ContactFieldKeys.personPhoneKey, number);
    phoneList.add(phoneMap);
    contactBean.setPhoneArray(phoneList);
    ContactManager.insertSystemContact(activity, contactBean);
  }

  /**
   * Fills both values into the mask, e.g. 212 and 555 give "(212) 555-xxxx".
   */
  public static String formatMaskedNumber(int areaCode, int prefix) {
    String formatMask = "(%s) %s-xxxx";
    String format = String.format(formatMask, areaCode, prefix);

    return format;
  }

  public static String formatPhoneNumber(PrivatePhoneInfoCanApply item) {
    return formatPhoneNumberWithOption(item, false);
  }

  /**
   * A null item gives "". For country code 1, the leading digits are cut by the length of country
   * code plus area code, not by matching them. So "12125551234" with area code 212 loses "1212"
   * and gives "(212) 555-1234", or "+1 (212) 555-1234" with prefix1. That remainder needs at least
   * three digits or substring throws. Other countries get "+code " in front only when the number
   * starts with the code: 44 with "447700900123" gives "+44 7700900123"; otherwise the raw number
   * is returned.
   */
  public static String formatPhoneNumberWithOption(PrivatePhoneInfoCanApply item, boolean prefix1) {
    if (item == null) {
      return "";
    }

    String phoneNumber = "";

    if (item.countryCode == 1) {
      String areaCodeString = String.format("%s%s", item.countryCode, item.areaCode);
      int areaCodeLength = areaCodeString.length();
      String phoneNumberMinusAreaCode = item.phoneNumber.substring(areaCodeLength);
      if (prefix1) {
        phoneNumber = String.format("+1 (%s) %s-%s", item.areaCode, phoneNumberMinusAreaCode.substring(0, 3), phoneNumberMinusAreaCode.substring(3));
      } else {
        phoneNumber = String.format("(%s) %s-%s", item.areaCode, phoneNumberMinusAreaCode.substring(0, 3), phoneNumberMinusAreaCode.substring(3));
      }
    } else {
      phoneNumber = item.phoneNumber;
      String prefix = "" + item.countryCode;
      if (phoneNumber.startsWith(prefix)) {
        int countryCodeLength = prefix.length();
        String phoneNumberMinusCountryCode = phoneNumber.substring(countryCodeLength);
        phoneNumber = "+" + item.countryCode + " " + phoneNumberMinusCountryCode;
      } else {
        phoneNumber = item.phoneNumber;
      }
    }

    return phoneNumber;
  }

  /**
   * Passes the item's number to DtUtil.getFormatedPrivatePhoneNumber; item must not be null.
   */
  public static String getFormattedPhoneNumber(PrivatePhoneItemOfMine item) {
    String phoneNumber = item.getPhoneNumber();
    String formattedNumber = DtUtil.getFormatedPrivatePhoneNumber(phoneNumber);
    return formattedNumber;
  }

  /**
   * Null or empty input comes back unchanged, as does any number lacking either parenthesis. With
   * both present, every non-digit is dropped and "1" is prepended: "(212) 555-1234" gives
   * "12125551234".
   */
  public static String normalizePhoneNumber(String phoneNum) {
    if (TextUtils.isEmpty(phoneNum)) {
      return phoneNum;
    }
    if (phoneNum.contains("(") && phoneNum.contains(")")) {
      phoneNum = "1" + phoneNum.replaceAll("[^\\d]*", "");
    }
    return phoneNum;
  }
}
