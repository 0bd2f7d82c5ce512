package me.elrania.app.vpn.data;

/**
 * A VPN server address: host, port and protocol.
 */
public class IpBean {
    private String ip;
    private int port;
    private String protocol;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
