package me.elrania.app.vpn.logic;

/**
 * The VPN state service's interface; its class name is the action the service is bound with.
 */
public interface IVpnStateService {
}
