/*
 * Remote source for the GoDap offer that adds nothing to PromoteRemoteDataSource; getInstance
 * creates a new object on each call.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.remote;

public class PromoteRemoteDataSourceForGodap extends PromoteRemoteDataSource {


    private static PromoteRemoteDataSourceForGodap INSTANCE;


    public static PromoteRemoteDataSourceForGodap getInstance() {
        return new PromoteRemoteDataSourceForGodap();
    }

}
