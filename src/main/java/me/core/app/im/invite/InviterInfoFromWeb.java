package me.core.app.im.invite;

import com.google.gson.annotations.SerializedName;

/**
 * Who invited this user, as the invite web service answers (JSON keys UserId, ElraniaId, ...) or
 * as an invite code check returns it.
 */
public class InviterInfoFromWeb {
	@SerializedName("Result")
	private int result;
	@SerializedName("UserId")
	private String userId;
	@SerializedName("ElraniaId")
	private String elraniaId;
	@SerializedName("DisplayName")
	private String displayName;
	@SerializedName("InviteKey")
	private String inviteKey;
	@SerializedName("Bonus")
	private int bonus;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getElraniaId() { return elraniaId; }
	public void setElraniaId(String elraniaId) { this.elraniaId = elraniaId; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getInviteKey() { return inviteKey; }
	public int getBonus() { return bonus; }
}
