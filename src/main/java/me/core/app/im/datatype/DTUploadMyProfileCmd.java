package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

public class DTUploadMyProfileCmd extends DTRestCallBase {
	public DTUserProfileInfo myProfile;
}
