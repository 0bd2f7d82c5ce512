package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTCheckActivatedUserResponse extends DTRestCallBase {
	public ArrayList<ActivatedUser> activatedUserList;

	public static class ActivatedUser {
		public long userId;
		public long elraniaId;
		public String displayName;
		public int appType;

		@Override
		public String toString() {
			return "userId=" + userId + " elraniaId=" + elraniaId + " displayName=" + displayName + " appType=" + appType;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " activatedUserList=" + activatedUserList;
	}
}
