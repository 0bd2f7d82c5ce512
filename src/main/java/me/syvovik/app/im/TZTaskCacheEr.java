package me.syvovik.app.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Holds tasks per group until their group is ready, then runs them in order. */
public class TZTaskCacheEr {
	public static abstract class CachedTask implements Runnable {
		public final String group;
		public final String name;

		public CachedTask(String group, String name) {
			this.group = group;
			this.name = name;
		}
	}

	private static final HashMap<String, List<CachedTask>> sTasks = new HashMap<>();

	public static void cacheTask(CachedTask task) {
		synchronized (sTasks) {
			List<CachedTask> list = sTasks.get(task.group);
			if (list == null) {
				list = new ArrayList<>();
				sTasks.put(task.group, list);
			}
			list.add(task);
		}
	}

	public static void runCachedTasks(String group) {
		List<CachedTask> list;
		synchronized (sTasks) {
			list = sTasks.remove(group);
		}
		if (list != null) {
			for (CachedTask task : list) {
				task.run();
			}
		}
	}
}
