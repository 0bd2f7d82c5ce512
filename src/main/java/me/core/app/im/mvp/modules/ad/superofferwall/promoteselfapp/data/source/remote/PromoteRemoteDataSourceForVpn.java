/*
 * Remote source for the SkyVPN offer with only inherited behavior; getInstance returns a fresh
 * object every time it is called.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.remote;

public class PromoteRemoteDataSourceForVpn extends PromoteRemoteDataSource {


    private static PromoteRemoteDataSourceForVpn INSTANCE;

    public static PromoteRemoteDataSourceForVpn getInstance() {
        return new PromoteRemoteDataSourceForVpn();

    }
}
