package me.core.app.im.invite;

/**
 * One app the user can share an invite to: its invite type (as InviteUtil numbers them), the
 * config name, the package, and the label, text and icon resources shown for it.
 */
public class InviteShareItem {
	private final String type;
	private final int shareType;
	private final String packageName;
	private final int nameResId;
	private final int iconResId;

	public InviteShareItem(String type, int shareType, String packageName, int nameResId, int iconResId) {
		this.type = type;
		this.shareType = shareType;
		this.packageName = packageName;
		this.nameResId = nameResId;
		this.iconResId = iconResId;
	}

	public String getType() { return type; }
	public int getShareType() { return shareType; }
	public String getPackageName() { return packageName; }
	public int getNameResId() { return nameResId; }
	public int getTextResId() { return nameResId; }
	public int getIconResId() { return iconResId; }
	public String getName() { return type; }
	public String getTrackName() { return InviteUtil.getInviteTypeName(shareType); }
}
