/*
 * Turns a list of credit bonuses into one expiry reminder. processCreditBonuses first records
 * whether any bonus still has credits and an expiry, then stores each dated bonus by type and
 * picks the earliest-expiring one worth at least 10 after currency conversion. It sums the
 * remaining credits of all bonuses expiring that same day, saves the result and passes it to
 * checkAndRemind. checkAndRemind sends a secretary message through sendExpireRemind when expiry is
 * 7 or 1 days away and the stored remind time allows it, and it deactivates the reminder when
 * nothing qualifies. Type 1 bonuses also feed a one-time record of new-user reward credits.
 */
package me.core.app.im.manager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForExpiredCreditRemind;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.log.TZLog;

public class CreditsExpireRemindManager {
	
	private final static String TAG = "CreditsExpireRemindManager";
	/**
	 * Raw map from bonus type to the last bonus of that type seen; nothing here clears it, so
	 * entries from earlier lists stay.
	 */
	public HashMap creditBonusesByType = new HashMap();
	/**
	 * Reset at the start of each non-empty processCreditBonuses call, then pointed at an element
	 * of the list, so totalRemainCredits is written onto that element.
	 */
	public DTCreditBonus earliestExpiringBonus = null;
	
	public CreditsExpireRemindManager(){
		
	}
	
	public abstract static class SingletonHolder {
		public static CreditsExpireRemindManager instance = new CreditsExpireRemindManager();
	}
	public static CreditsExpireRemindManager getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Compares only year and month in the default time zone, ignoring days, and returns the
	 * absolute difference. Example: end in November and start in February of the following year
	 * give month = 1 - 10 = -9 and year = 12, so 3. The ParseException can only come from
	 * re-parsing the yyyy-MM text just produced.
	 */
	public static int monthsBetween(long start, long end) throws ParseException {  
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");  
	    String endStr = formatYearMonth("" + end);
	    String startStr = formatYearMonth("" + start);
	      
	    Calendar aCals = Calendar.getInstance();  
	    aCals.setTime(format.parse(endStr));  
	      
	    Calendar aCale = Calendar.getInstance();  
	    aCale.setTime(format.parse(startStr));  
	      
	    int month = aCale.get(Calendar.MONTH) - aCals.get(Calendar.MONTH); 
	    int year = (aCale.get(Calendar.YEAR) - aCals.get(Calendar.YEAR)) * 12; 
	    return Math.abs(month + year); 
	}
	
	/**
	 * Formats a millisecond timestamp given as a string as yyyy-MM.
	 */
	public static String formatYearMonth(String str) {
		String newStr = "";
		
		SimpleDateFormat simpleDateFo = new SimpleDateFormat("yyyy-MM");
		// Throws NumberFormatException when str is not a decimal long.
		Long time = new Long(str);
		String d = simpleDateFo.format(new Date(time));
		newStr = d;
		return newStr;
	}
	
	public void checkAndRemind(final DTCreditBonus exipredCreditBonus){
		if(exipredCreditBonus == null){
			SharedPreferencesUtilForExpiredCreditRemind.toDeactive();
			return;
		}
		
		// A value under 10, including the 0 returned for a non-positive density, deactivates the
		// reminder.
		float currencyCredits = convertCreditsToCurrency(exipredCreditBonus.remainCredits);
		if(currencyCredits < 10){
			SharedPreferencesUtilForExpiredCreditRemind.toDeactive();
			return;
		}
		
		TZLog.i(TAG, " creditType:" + exipredCreditBonus.theType +  " creditCount:" 
				+ ToolsForCallRate.GetCreditStrForCallRate(exipredCreditBonus.remainCredits) + "currentTime:"
				+ ToolsForTime.getTimeAsStringYMD(ToolsForTime.getCurrentTimeMillis()) + " expireTime:" + ToolsForTime.getTimeAsStringYMD(exipredCreditBonus.expiredTime*1000L));
		// expiredTime is in seconds and is scaled to milliseconds here.
		long expiredTime = exipredCreditBonus.expiredTime * 1000L;
		int gapDay = ToolsForTime.getGapCount(ToolsForTime.getCurrentTimeMillis(), expiredTime);
		long lastRemindTime = SharedPreferencesUtilForExpiredCreditRemind.getRemindTime();		
		boolean hasRemindedToday = ToolsForTime.GetDifferedDayFromDay(lastRemindTime, ToolsForTime.getCurrentTimeMillis());
		TZLog.i(TAG, "currentTime:" + ToolsForTime.getTimeAsStringYMD(ToolsForTime.getCurrentTimeMillis()) 
				+ " expireTime:" + ToolsForTime.getTimeAsStringYMD(expiredTime)
				+ " gapDay:" + gapDay
				+ " hasRemindedToday:" + hasRemindedToday);
		/**
		 * gapDay=7表示积分还有7天 即将过期，
		 */
		if(!hasRemindedToday){
			// Reminders go out only at 7 and 1 days before expiry, and only when the day
			// comparison against the last remind time returns false.
			if(gapDay ==7 || gapDay ==1){
				sendExpireRemind(exipredCreditBonus);
			}
		}
	}
	
	/**
	 * Divides by the account's density and rounds to two decimals. Example: 1234 credits with
	 * density 100 give round(1234 * 100 / 100) / 100 = 12.34. A density of 0 or less returns 0
	 * instead of dividing.
	 */
	public float convertCreditsToCurrency(float remainCredits){
		float currencyCount = 0.0f;
		float density = AccountManager2.getInstance().getDensityValue();
		if(density<=0){
			return currencyCount;
		}
		currencyCount = Math.round(remainCredits * 100/density)/100.0f;
		return currencyCount;
	}
	
	/**
	 * 找到折算额度不少于10、到期日期最近的积分，
	 * 并且将同一天到期的积分汇总得到累计额度，
	 * 然后检查是否需要弹出到期提醒
	 * @param list
	 */
	public void processCreditBonuses(ArrayList<DTCreditBonus> list) {
		// Runs before the empty check, so a null or empty list still stores false.
		saveHasExpireCredit(list);
		if (list == null || list.isEmpty()) {
			return;
		}
		
		// A placeholder with expiredTime -1 marks that no qualifying bonus has been found yet.
		earliestExpiringBonus = new DTCreditBonus();
		earliestExpiringBonus.expiredTime = -1;
		
		for (DTCreditBonus tmpCreditBonus : list) {
			// Bonuses with expiredTime -1 are left out of the type map, the new-user record and
			// the earliest choice.
			if(tmpCreditBonus.expiredTime == -1){
				continue;
			}
			
			if(tmpCreditBonus.theType == 1){
				saveNewUserRewardCredits(tmpCreditBonus);
			}
			
			creditBonusesByType.put(tmpCreditBonus.theType, tmpCreditBonus);
			String time = ToolsForTime.GetSystemTimeForShortDate(tmpCreditBonus.expiredTime*1000L);
			
			TZLog.e(TAG, " creditType:" + tmpCreditBonus.theType + " orignaCredits:" 
					+ tmpCreditBonus.originalCredits + " remainCredits:" + tmpCreditBonus.remainCredits
					+ " expiredTime:" + tmpCreditBonus.expiredTime + "date:" + time);
			if (convertCreditsToCurrency(tmpCreditBonus.remainCredits) >= 10) {
				// The first bonus worth 10 or more replaces the placeholder; later ones win only
				// when strictly earlier, so ties keep the first in list order.
				if (earliestExpiringBonus.expiredTime == -1) {
					earliestExpiringBonus = tmpCreditBonus;
				}
				if(tmpCreditBonus.expiredTime < earliestExpiringBonus.expiredTime){
					earliestExpiringBonus = tmpCreditBonus;
				}
					
			}

		}
		
		if(earliestExpiringBonus != null && earliestExpiringBonus.expiredTime!=-1){
			
			long currentExpireTime = earliestExpiringBonus.expiredTime*1000L;
			float totalRemainCredit = 0.0f;
			
			for(DTCreditBonus bonus : list){
				
				// Every bonus in the list, the chosen one included, is compared, and those 0 gap
				// days from the chosen expiry add their remaining credits.
				long gapDay = ToolsForTime.getGapCount(currentExpireTime, bonus.expiredTime*1000L);
				if(gapDay == 0){
					totalRemainCredit += bonus.remainCredits;
				}
			}
			
			earliestExpiringBonus.totalRemainCredits = totalRemainCredit;
			
			SharedPreferencesUtilForExpiredCreditRemind.saveExpireCreditInfo(earliestExpiringBonus);
			
			checkAndRemind(earliestExpiringBonus);
			
		}else{
			// No bonus reached 10, so the reminder state is deactivated.
			SharedPreferencesUtilForExpiredCreditRemind.toDeactive();
		}
		
	}
	
	/**
	 * Records the reward only once, since a stored value other than 0 skips everything. A bonus
	 * counts when its remaining credits equal its starting credits and are not 0. The converted
	 * amount is stored, then the months between expiry and now; a ParseException skips only the
	 * month count.
	 */
	public final void saveNewUserRewardCredits(DTCreditBonus bonus) {

		float newUserRewardCredits = (Float) SPUtils.get(DTApplication
				.getInstance().getApplicationContext(), "sp_new_user_reward",
				"sp_new_user_reward_credits", 0.00f);
		// 之前没有保存过
		if (newUserRewardCredits == 0) {
			// 是新用户赠送积分的情况
			if (bonus.originalCredits == bonus.remainCredits
					&& bonus.originalCredits != 0f) {
				float creditCount = ToolsForCallRate
						.GetCreditFloatForCallRate(bonus.originalCredits);
				if (creditCount != 0.0f) {
					SPUtils.put(DTApplication.getInstance()
							.getApplicationContext(), "sp_new_user_reward",
							"sp_new_user_reward_credits", creditCount);
					try {
						// 计算从现在到积分过期相差几个月
						int month = monthsBetween(bonus.expiredTime * 1000L,
								System.currentTimeMillis());
						// 保存月份
						SPUtils.put(DTApplication.getInstance()
								.getApplicationContext(), "sp_new_user_reward",
								"sp_new_user_reward_credits_valid_month", month);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public final void saveHasExpireCredit(ArrayList<DTCreditBonus> list) {

		if (list == null || list.isEmpty()){
			SharedPreferencesUtil.saveIsUserHaveExpireCredit(false);
			return;
		}

		boolean isHaveExpiredCredit = false;

		for (DTCreditBonus tmpCreditBonus : list) {
			// Stops at the first non-null bonus with a positive expiry and credits left; null
			// entries are passed over.
			if (tmpCreditBonus != null && tmpCreditBonus.expiredTime > 0 && tmpCreditBonus.remainCredits > 0.0f) {
				isHaveExpiredCredit = true;
				break;
			}
		}

		SharedPreferencesUtil.saveIsUserHaveExpireCredit(isHaveExpiredCredit);
	}
	
	public void sendExpireRemind(DTCreditBonus exipredCreditBonus){
		
		if(exipredCreditBonus == null){
			return;
		}
		
		TZLog.i(TAG, "showCreditExpireRemind creditType:" + exipredCreditBonus.theType + 
				" creditCount:" + exipredCreditBonus.remainCredits +" expireTime:" + exipredCreditBonus.expiredTime);
		
		// The remind time stored after sending is what checkAndRemind reads back as lastRemindTime
		// on later calls.
		UtilSecretary.sendSecretaryForExpiredCredits(exipredCreditBonus);
		SharedPreferencesUtilForExpiredCreditRemind.setRemindTime(ToolsForTime.getCurrentTimeMillis());
	}

}
