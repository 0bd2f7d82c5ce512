package me.syvovik.app.im.datatype.backup;

/**
 * One object of the user's backup store: key is "dir/time/name", a ".DS" key marks a finished
 * backup. name, lifeTime (days left) and time are filled in by the restore list.
 */
public class BackupFileInfo {
	public String key;
	public String lastModified;
	public boolean isDir;
	public int size;
	public String name;
	public String lifeTime;
	public long time;
	public boolean isSelected;

	@Override
	public String toString() {
		return "key=" + key + " lastModified=" + lastModified + " size=" + size + " isDir=" + isDir;
	}
}
