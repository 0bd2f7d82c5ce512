package leakwatch;

/** A memory leak watcher; DISABLED watches nothing. */
public class AdListCache {
    public static final AdListCache DISABLED = new AdListCache();
}
