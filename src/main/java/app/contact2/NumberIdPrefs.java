/*
 * Keeps number ids and bound flags in one preferences file. The id is keyed by the number itself
 * and the flag by the number plus "bind", so for "555" the keys are "555" and "555bind".
 */
package app.contact2;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SPUtils;

public abstract class NumberIdPrefs 
{

	public static boolean isNumberIdUsed(String number)
	{
		String fileName = "number_id_used_independent";
		// Checks only that the id key exists, whatever its value or the bind flag.
		if (SPUtils.contains(fileName, number))
			return true;
		
		return false;
	}
	
	public static boolean isNumberBound(String number)
	{
		String fileName = "number_id_used_independent";
		return ((Boolean)SPUtils.get(DTApplication.getInstance(), 
				fileName, number + "bind", false)).booleanValue();
	}
	
	public static int getNumberId(String number)
	{
		String fileName = "number_id_used_independent";
		// Returns -1 when no id was stored.
		return ((Integer)SPUtils.get(DTApplication.getInstance(), 
				fileName, number , -1)).intValue();
	}
	
	public static void setNumberBound(String number)
	{
		String fileName = "number_id_used_independent";
		SPUtils.put(DTApplication.getInstance(), 
				fileName, number + "bind", true);
	}
	
	public static void setNumberId(String number, int numberId)
	{
		String fileName = "number_id_used_independent";
		SPUtils.put(DTApplication.getInstance(), 
				fileName, number , numberId);
	}
	
	public static void clearNumberIds()
	{
		// Clears the whole file, removing ids and bound flags together.
		SPUtils.clear("number_id_used_independent");
	}
}
