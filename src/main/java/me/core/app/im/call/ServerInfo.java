package me.core.app.im.call;

/** A call server shown on the server test screen. */
public class ServerInfo {
	private String name;
	private String ip;
	private String domain;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
}
