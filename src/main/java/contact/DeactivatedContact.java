package contact;

/** A friend who deactivated the account: ids, name and the hashed phone number they had. */
public class DeactivatedContact {
	public final String userId;
	public final String elraniaId;
	public final String name;
	public final String md5PhoneNumber;
	public final String displayName;

	public DeactivatedContact(String userId, String elraniaId, String name, String md5PhoneNumber, String displayName) {
		this.userId = userId;
		this.elraniaId = elraniaId;
		this.name = name;
		this.md5PhoneNumber = md5PhoneNumber;
		this.displayName = displayName;
	}
}
