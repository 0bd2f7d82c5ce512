package me.core.app.im.datatype.conference;

import java.io.Serializable;

public class ElraniaUser implements Serializable {
	public String userId;
	public String userName;
}
