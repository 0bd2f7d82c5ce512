/*
 * Process-wide holder for an array of backup file descriptions. One instance is created through
 * the nested holder class, and the array is stored by reference and returned as is, null until
 * set.
 */
package me.core.app.im.manager;

import me.syvovik.app.im.datatype.backup.BackupFileInfo;

public class BackupFileInfoManager {
	
	public BackupFileInfo[] backupFiles;
	
	public abstract static class SingletonHolder {
		public static final BackupFileInfoManager instance= new BackupFileInfoManager();

		public static BackupFileInfoManager getInstance() {
			return instance;
		}
	}
	
	public static final BackupFileInfoManager getInstance() {
		return SingletonHolder.getInstance();
	}

	public BackupFileInfo[] getBackupFiles() {
		return backupFiles;
	}

	public void setBackupFiles(BackupFileInfo[] backupFiles) {
		this.backupFiles = backupFiles;
	}
	
	
	
}
