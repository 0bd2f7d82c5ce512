package me.core.app.im.datatype.conference;

import java.io.Serializable;

public class EmailUser implements Serializable {
	public String email;
}
