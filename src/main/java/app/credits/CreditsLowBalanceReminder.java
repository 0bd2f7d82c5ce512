/*
 * Decides whether a low-balance reminder alarm is due and, if so, schedules it.
 * scheduleLowBalanceReminder runs four checks in order: call balance under 5.0, some credit
 * already used, no unlimited plan, and enough gap since the last reminder. It returns at the first
 * check that fails. The last reminder time in shared preferences is read by
 * isLowBalanceReminderDue and written after scheduling, so the two methods share that state.
 */
package app.credits;

import android.content.Context;

import app.event.alarm.AlarmScheduler;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.credit.CreditsLowBalanceReminderReceiver;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.util.SharedPreferenceUtilForCreditsLowBalance;
import me.core.app.im.util.SharedPreferencesUtilUserWakeUp;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.log.TZLog;

public abstract class CreditsLowBalanceReminder {

  /**
   * True once either usage flag in the wake-up preferences is set, so a user who has never sent an
   * SMS or made a PSTN call gets no reminder.
   */
  public static boolean hasUsedCredits() {
    return SharedPreferencesUtilUserWakeUp.hasSentSmsMsg() || SharedPreferencesUtilUserWakeUp.hasMadePstnCall();
  }

  public static float getCreditBalanceForCall() {
      // A negative value is clamped to 0 before it reaches the rate helper.
      final float fontScale = AccountManager2.getInstance().getFontScale();
      return ToolsForCallRate.GetCreditFloatForCallRate(fontScale < 0 ? 0 : fontScale);
  }

  public static boolean isLowBalanceReminderDue() {
    long last_reminder_time =SharedPreferenceUtilForCreditsLowBalance.getCreditsLowBalanceReminderTime();
    // A stored time of 0 means no reminder has been recorded yet, so the first check is due.
    if (last_reminder_time == 0) {
      return true;
    } else {
      int gap_count = ToolsForTime.getGapCount(last_reminder_time, System.currentTimeMillis());
      // remind again only after a gap count of at least 3 since the last reminder
      if (gap_count >= 3) {
        return true;
      }
    }
    return false;
  }

  public static void scheduleLowBalanceReminder(final Context context) {
      final float balance = getCreditBalanceForCall();
      if (balance >= 5.0f) {
          TZLog.d("CreditsLowBalanceReminder", "LowBalanceReminder, balance fail return");
          return ;
      }
      if (!hasUsedCredits()) {
          TZLog.d("CreditsLowBalanceReminder", "LowBalanceReminder, consume fail return");
          return ;
      }
      if (AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed()) {
          TZLog.d("CreditsLowBalanceReminder", "LowBalanceReminder, has unlimited package");
          return ;
      }
      if (!isLowBalanceReminderDue()) {
          TZLog.d("CreditsLowBalanceReminder", "LowBalanceReminder, ready fail return");
          return ;
      }
      // The alarm fires five minutes from now: 5 * 60 * 1000 = 300000 ms.
      final long time_reminder_alarm = System.currentTimeMillis() + 5 * 60 * 1000L ;
      TZLog.i("CreditsLowBalanceReminder", "LowBalanceReminder, prepare alarm");
      // The balance travels as a string extra under "key_balance", so 4.5f becomes "4.5".
      AlarmScheduler.scheduleAlarm(context, time_reminder_alarm, CreditsLowBalanceReminderReceiver.class, "key_balance", "" + balance);
      // The stored time is the alarm's fire time rather than the current time, so the next due
      // check measures its gap from when the reminder goes off.
      SharedPreferenceUtilForCreditsLowBalance.setCreditsLowBalanceReminderTime(time_reminder_alarm);
  }
}
