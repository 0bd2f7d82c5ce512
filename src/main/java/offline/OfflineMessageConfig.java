package offline;

/** Whether server (web) messages waiting offline are fetched when the balance info says so. */
public class OfflineMessageConfig {
	private static final OfflineMessageConfig INSTANCE = new OfflineMessageConfig();
	public boolean enabled = true;

	public static OfflineMessageConfig getInstance() {
		return INSTANCE;
	}
}
