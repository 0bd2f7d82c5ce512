/*
 * Keeps a persistent map from message key to upload state, so that a two-part upload can resume
 * after its small clip. The map is loaded once, from a serialized HashMap file in the app's
 * private "State" directory, when the single instance is first requested. Every put or remove
 * rewrites the whole file, and an unknown message reads as STATE_NONE.
 */
package me.core.app.im.cdn;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageTransferStateStore {	
	public String stateFilePath;
	public static int STATE_NONE = 0;
	public static int STATE_SMALL_CLIP_DONE = 1;
	public HashMap states;
	
	public MessageTransferStateStore() {
		this.stateFilePath = DTApplication.getInstance().getDir("State", Context.MODE_PRIVATE).getAbsolutePath() + "/msgTransferState.out";
		File stateFile = new File(stateFilePath);
		
		if (stateFile.exists()) {
			ObjectInputStream ois = null;
			try {  
				ois = new ObjectInputStream(new FileInputStream(stateFilePath));
	        	// Any failure to open or deserialize the file is ignored. It leaves states null,
	        	// so an empty map is used below.
	        	states = (HashMap) ois.readObject();
	        } catch (Throwable e) {  
	        } finally {
				try {
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}  
		}
    	if (states == null) {
    		states = new HashMap();
    	}
	}
	
	public static final MessageTransferStateStore getInstance() {
		return InstanceHolder.getInstance();
	}
	
	/**
	 * The instance is built when this holder class is first initialised, on the first getInstance
	 * call, and the JVM does that only once.
	 */
	public abstract static class InstanceHolder {
    	public static final MessageTransferStateStore INSTANCE = new MessageTransferStateStore();
    	
    	public static MessageTransferStateStore getInstance() {
        	return INSTANCE;
    	}
	}
	
	public final String messageKey(DTMessage message) {
		// The sender id followed directly by the message id, so sender 12 and message 345 give
		// "12345".
		return String.format("%s%s", message.getSenderId(), message.getMsgId());
	}
	
	public int getUploadState(DTMessage message) {
		String key = messageKey(message);
		Integer iter = (Integer) this.states.get(key);
		if (iter != null) {
			return iter.intValue();
		} else {
			return STATE_NONE;
		}
	}
	
	public void removeUploadState(DTMessage message) {
		String key = messageKey(message);
		this.states.remove(key);
		save();
	}

    public void save()
	{
		if ( this.states != null) {
			FileOutputStream fos = null;
			// A failed write is silent, while the in-memory map stays current.
			try {
				fos = new FileOutputStream(this.stateFilePath);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(states);
				oos.close();
			} catch (Throwable e) {
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void putUploadState(DTMessage message, int state) {
		String key = messageKey(message);
		this.states.put(key, new Integer(state));
		save();
	}
}
