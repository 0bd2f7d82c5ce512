package me.core.app.im.datatype;

import java.util.ArrayList;

import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * One conference as the server describes it; localCache keeps the raw reply text.
 */
public class DTConferenceCallDetailResponse extends DTRestCallBase {
	public String localCache;
	public String conferenceId;
	public String bridgeId;
	public String dialInNumber;
	public long planTime;
	public long startTime;
	public long endTime;
	public int status;
	public String theme;
	public String outline;
	public long creatorId;
	public String creatorName;
	public int platformType;
	public int remind;
	public int version;
	public ArrayList<ElraniaUser> elraniaUsers = new ArrayList<ElraniaUser>();
	public ArrayList<PhoneUser> phoneUsers = new ArrayList<PhoneUser>();
	public ArrayList<EmailUser> emailUsers = new ArrayList<EmailUser>();
}
