/*
 * Keeps a bounded in-memory history of support records, grouped by each record's runtime class,
 * and stores it as one JSON object whose keys come from SupportKeyClassPair. Records come in
 * through addItem. generateSupportInfo serializes them with a Gson that handles only @Expose
 * fields. writeJsonStream writes that text to the log file, in Base64 when useBase64 is set, and
 * generateHtmlFile writes it into a page along with its MD5 hash. readJsonStream parses the log
 * file back, once per instance, and merges it into the map. addItem, generateSupportInfo and
 * readJsonStream are synchronized on the instance, and load and save can run the file work on a
 * new thread.
 */
package me.core.app.im.support.manager;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.stats.GaTracker;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.support.BaseSupport;
import me.core.app.im.support.PortOutSupport;
import me.core.app.im.util.FileHelper;
import me.core.app.im.util.MD5;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.StrUtils;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class SupportManager
{
	public boolean loaded = false;
	public boolean saving = false;
	/**
	 * The first readJsonStream call sets this before any I/O, so later calls return at once, even
	 * if that first read failed or found no file.
	 */
	public boolean fileRead = false;
	/**
	 * Maps each record's runtime class to its list, oldest first. addItem drops the oldest entry
	 * when a list already holds MAX_COUNT, and readJsonStream trims merged lists down to
	 * MAX_COUNT.
	 */
	public Map itemsByClass;
	public static final String logFilePath = SDCardUtil.SUPPORT_PATH + "supportInfo.log";
	public static final String htmlFilePath = SDCardUtil.SUPPORT_PATH + "supportInfo.html";
	public Gson gson;
	/**
	 * This is the cap for each class list. With 20 entries stored, adding a 21st record first
	 * removes index 0, so the list stays at 20.
	 */
	private static final int MAX_COUNT = 20;
	/**
	 * Static, but each init call sets it from the account created count: false when the count is
	 * exactly 1, true otherwise. It decides whether the log file is read and written as Base64.
	 */
	public static boolean useBase64; 
	
	/**
	 * Class initialization of this holder runs once, on first use, so INSTANCE is built a single
	 * time when getInstance is first called.
	 */
	public static abstract class InstanceHolder
	{
		public static final SupportManager INSTANCE = new SupportManager();
		public static SupportManager getInstance(){
			return INSTANCE;
		}
	}
	
	/**
	 * Runs init, so gson and an empty map exist before any other method is called.
	 */
	public SupportManager()
	{
		init();
	}
	
	public static SupportManager getInstance(){
		return InstanceHolder.getInstance();
	}
	
	/**
	 * Appends the record to the list for its exact runtime class, creating that list on first use,
	 * and ignores a null record. Example: with 20 records already stored for a class, the one at
	 * index 0 is removed and the new one goes last, so getRecentItem returns it.
	 */
	public synchronized void addItem(BaseSupport support)
	{
		if(support == null)
			return; 
		
		TZLog.d("SupportMgr", "Mail Support, addItem class name: " +  support.getClass());
		
		// init already creates the map, so this branch only matters if the public field was later
		// set to null.
		if(itemsByClass == null)
		{
			itemsByClass = new HashMap<Class, List<? extends BaseSupport>>();
		}
		
		List list = (List) itemsByClass.get(support.getClass());
		if(list == null)
		{
			TZLog.d("SupportMgr", "Mail Support, addItem support list empty, new list");
			list = new ArrayList<BaseSupport>();
			itemsByClass.put(support.getClass(), list);
		}
		
		if(list.size() == MAX_COUNT)
		{
			TZLog.d("SupportMgr", "Mail Support, addItem support list max, remove first");
			list.remove(0);
		}			
		
		list.add(support);
	}
	
	/**
	 * Builds a standalone page that shows the JSON info, its MD5 hash, and a form. The form's
	 * script recomputes the hash in the browser from the shown text plus a typed key. The method
	 * does nothing when there are no records, and any failure is only logged.
	 */
	public void generateHtmlFile()
	{
		String supportInfo = generateSupportInfo();
		if(StringUtils.isEmpty(supportInfo))
			return;
				
		// The hash is computed over the info without line breaks plus a fixed suffix;
		// the page itself shows the original info.
		String hashInput = supportInfo.replace("\n", "");
		hashInput += "906";		
		String hash;
		try
		{
			hash = MD5.toMD5(hashInput);
			StringBuffer buffer = new StringBuffer();
			buffer.append("<html><head><script src=\"http://cdn.bootcss.com/blueimp-md5/1.1.0/js/md5.min.js\"></script>  <meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\">")
		    .append("<script>")
		    .append("function checkMD5(){")
		    .append("var md5key = document.getElementById(\"md5key\").value;")
		    .append("var supportInfo = document.getElementById(\"supportInfo\").innerHTML;")
		    .append("supportInfo = supportInfo.replace(/\\n/g,\"\");")
		    .append("var hash = md5(supportInfo+ md5key);")
		    .append("document.getElementById(\"result\").innerHTML = hash;")
		    .append("}")
		    .append("</script>")		
		    .append("</head><body><pre><div id=\"supportInfo\">").append(supportInfo).append("</div></pre>")
		    .append("<hr><div><label>").append("hash: ").append(hash).append("</label></div>")
		    .append("<div><label>").append("enter key:</label>&nbsp;<input type=\"text\" id = \"md5key\">&nbsp;")
		    .append("<input type=\"submit\" value=\"MD5 >>\" onclick=\"checkMD5()\">")
		    .append("&nbsp;<label id=\"result\" color=\"#0000FF\"></label></div></body></html>")
		    ;		
		
			FileHelper.writeFile(htmlFilePath, buffer.toString());
		}
		catch (Exception e)
		{
			TZLog.e("SupportMgr", "Mail Support, generateHtmlFile exception e " + ExceptionUtils.getStackTrace(e));
		}
	}	
	
	/**
	 * Returns an indented JSON object of every non-empty list, keyed by its SupportKeyClassPair
	 * name, such as {"call": [ {...}, {...} ]} for two CallSupport records. Returns null when the
	 * map is empty or serialization throws. Classes without a key are skipped but still logged, so
	 * if every list is empty or unmapped the result is "{}" rather than null.
	 */
	public final synchronized String generateSupportInfo()
	{
		TZLog.d("SupportMgr", "Mail Support, generateSupportInfo");
		if(itemsByClass == null || itemsByClass.size() <= 0)
			return null;
		
		
		JsonWriter writer = null;
		ByteArrayOutputStream outputStream;		
		
		try
		{			
			outputStream = new ByteArrayOutputStream();			
			writer = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.setIndent("  ");
			writer.beginObject();
			
			Set<Class> keys = itemsByClass.keySet();
			Iterator iterator = keys.iterator();
			while(iterator.hasNext())
			{
				Class tmpClass = (Class)iterator.next();
				List items = (List) itemsByClass.get(tmpClass);
				if(StrUtils.size(items) <= 0)
					continue;
				
				String keyName = SupportKeyClassPair.getKeyForClass(tmpClass);
				if(!StringUtils.isEmpty(keyName))
				{				
					writer.name(keyName);
					writer.beginArray();	
					
					Iterator iterator2 = items.iterator();					
					while(iterator2.hasNext())
					{
						BaseSupport tmpSupport = (BaseSupport) iterator2.next();
						// Passing the runtime class makes Gson write the subclass's @Expose
						// fields, not only the fields declared on BaseSupport.
						gson.toJson(tmpSupport,tmpSupport.getClass(), writer);	
					}					
					
					writer.endArray();	
				}	
				
				TZLog.d("SupportMgr", "Mail Support, generateSupportInfo key name: " + keyName + " class name: " + tmpClass.getSimpleName() + " write size: " + items.size());
			}					
			
			writer.endObject();					
			// Closing flushes the OutputStreamWriter into the byte buffer, so reading the bytes
			// before this point would miss output still held in the writer.
			writer.close();	
			byte[] bufer = outputStream.toByteArray();
			String jsonString = new String(bufer);
			TZLog.d("SupportMgr", "Mail Support, generateSupportInfo json string:\n" + jsonString);
			outputStream.close();
			return jsonString;
		}
		catch (Throwable e)
		{
			TZLog.e("SupportMgr", "Mail Support, generateSupportInfo exception e " + ExceptionUtils.getStackTrace(e));
			GaTracker.getInstance().sendRoutedEvent("SupportMgr", "exception_generateSupportInfo", null, 0L);;
		}
		finally
		{
			// This runs on every path, including after a successful return, and mainly releases
			// the writer when an exception left it open. An exception from closing is only logged.
			if(writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					TZLog.d("SupportMgr", "Mail Support, writer close exception e" + ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so any change the caller makes alters the
	 * manager's data.
	 */
	public List getListByClass(Class clazz)
	{
		TZLog.d("SupportMgr", "Mail Support, getListByClass class name: " +  clazz.getSimpleName());
		if(itemsByClass != null)
			return (List) itemsByClass.get(clazz);
		
		return null;
	}
	
	/**
	 * Returns the first stored PortOut record, oldest first, whose phone number equals the
	 * argument and whose payment succeeded. Returns null if none matches, if the list is empty, or
	 * if the number is null or empty.
	 */
	public PortOutSupport findPortOutSupport(String phoneNumber)
	{
		List list = getListByClass(PortOutSupport.class);
		if(StrUtils.size(list) > 0 && !StringUtils.isEmpty(phoneNumber))
		{
			Iterator iterator = list.iterator();
			while(iterator.hasNext())
			{
				PortOutSupport portOutSupport = (PortOutSupport) iterator.next();
				if(phoneNumber.equals(portOutSupport.getPhoneNumber()) && portOutSupport.isPaySuccess())
					return portOutSupport;
			}
		}
		return null;
	}
	
	/**
	 * The last element is the most recently added one because addItem appends at the end. Returns
	 * null when the map or the list is missing or empty.
	 */
	public BaseSupport getRecentItem(Class clazz)
	{
		TZLog.d("SupportMgr", "Mail Support, getRecentItem class name: " +  clazz.getSimpleName());
		if(itemsByClass != null)
		{
			List list = (List) itemsByClass.get(clazz);
			int size = StrUtils.size(list);
			if(size > 0)
			{
				TZLog.d("SupportMgr", "Mail Support, getRecentItem found");
				return (BaseSupport) list.get(size-1);
			}
		}
		TZLog.d("SupportMgr", "Mail Support, getRecentItem not found");
		return null;
	}
	
	public final void init()
	{
		// Only fields marked @Expose are handled, both when writing and when reading the log.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		itemsByClass = new HashMap<Class, List<? extends BaseSupport>>();
		
		useBase64 = AccountManager2.getInstance().getCreatedCount() == 1 ? false : true;
	}
	
	
	/**
	 * Runs at most once per instance. For each known key it reads the file records, appends the
	 * in-memory records after them, and then removes from the front. Example: 15 stored call
	 * records plus 10 in memory make 25, and the first 5, all from the file, are dropped.
	 */
	public final synchronized void readJsonStream()
	{
		if(fileRead)
			return;
		fileRead = true;
		InputStream inputStream = null;
		JsonReader reader = null;
		try
		{
			inputStream = FileHelper.readFile(logFilePath);
			if(inputStream != null)
			{				
				if(useBase64)
				{
					byte[] bufferBase64 = FileHelper.readAll(inputStream);
					// The file stream is set aside after readAll. inputStream stays null unless
					// decoding yields bytes, and the null check below then returns.
					inputStream = null;
					if(bufferBase64.length > 0)
					{
						byte[] bufer = Base64.decode(bufferBase64, Base64.DEFAULT);
						if(bufer.length > 0)
						{
							String jsonString = new String(bufer);
							inputStream = new ByteArrayInputStream(jsonString.getBytes());	
						}	
					}						
				}

			}
			
			if(inputStream == null)
				return;
			
			// An empty file or an empty decoded buffer returns here, before JsonReader would meet
			// an empty document.
			if(inputStream.available() == 0)
				return;
			
			if(itemsByClass == null)
				itemsByClass = new HashMap<Class, List<? extends BaseSupport>>();
			reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			reader.beginObject();						

			while (reader.hasNext())			
			{

				String keyName = reader.nextName();				
				Class classType = (Class) SupportKeyClassPair.classByKey.get(keyName);
				
				if(classType != null)
				{
					List items = new ArrayList<BaseSupport>();				
					reader.beginArray();

					while (reader.hasNext())					
					{
						// Each call reads one array element from the shared reader and leaves it
						// at the next element.
						BaseSupport support = (BaseSupport) gson.fromJson(reader, classType); 											
						items.add(support);
					}

					reader.endArray();	
					List existing = (List) itemsByClass.get(classType);
					if(existing != null)
						items.addAll(existing);
					while(items.size() > MAX_COUNT)
						items.remove(0);
					itemsByClass.put(classType, items);
				}				
			}

			reader.endObject();			
			reader.close();	

		}
		catch (Exception e)
		{
			TZLog.e("SupportMgr", "Mail Support, readJsonStream exception e " + ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			// Closing the reader also closes the stream under it, so the stream is closed directly
			// only when no reader was created.
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					TZLog.e("SupportMgr", "Mail Support, reader close exception e " + ExceptionUtils.getStackTrace(e));
				}
			}
			else if(inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					TZLog.e("SupportMgr", "Mail Support, input stream close exception e " + ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}

	/**
	 * With isSync false the read runs on a new thread and this method returns at once, so callers
	 * that need the data immediately must pass true.
	 */
	public void load(boolean isSync)
	{
		if(isSync)
		{
			readJsonStream();
		}
		else
		{
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					readJsonStream();
				}
			}).start();	
		}
	}
	
	/**
	 * generateSupportInfo is synchronized, so the snapshot of the records is taken under the lock.
	 * Nothing is written when there are no records.
	 */
	public final void writeJsonStream()
	{		
		String filePath = logFilePath;
		TZLog.d("SupportMgr", "Mail Support, writeJsonStream file path: " + filePath);
		
		String jsonString = generateSupportInfo();
		if(StringUtils.isEmpty(jsonString))
			return;
		
		if(useBase64)
		{
			try
			{
				// Base64.DEFAULT inserts line breaks, which the Base64.DEFAULT decode in
				// readJsonStream accepts when it reads the file back.
				jsonString = Base64.encodeToString(jsonString.getBytes("UTF-8"), Base64.DEFAULT);
			}
			catch (UnsupportedEncodingException e)
			{
				TZLog.e("SupportMgr", "Mail Support, writeJsonStream exception e " + ExceptionUtils.getStackTrace(e));
				return;
			}
		}
		
		FileHelper.writeFile(filePath, jsonString);		
	}

	/**
	 * With isSync false each call starts a new thread and returns before the file is written.
	 */
	public void save(boolean isSync)
	{
		if(isSync)
		{
			writeJsonStream();
		}
		else
		{
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					writeJsonStream();
				}
			}).start();			
		}		
	}
}
