// Stand-in for the ping result of the native core libtzim: the server address a ping found.
package me.syvovik.app.im.tp;

public class PingResult {
	public int result;
	public String serverAddress;
	public int port;

	public PingResult(int result, String serverAddress, int port) {
		this.result = result;
		this.serverAddress = serverAddress;
		this.port = port;
	}
}
