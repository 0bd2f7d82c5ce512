/*
 * Base for remote promotion sources that gives four IPromoteInfoDataSource methods empty bodies:
 * getPromoteAppInfo never calls its callback, and the save methods and refresh change nothing.
 * Subclasses inherit these as they are.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.remote;

import androidx.annotation.NonNull;

import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.IPromoteInfoDataSource;

public abstract class PromoteRemoteDataSource implements IPromoteInfoDataSource {


    @Override
    public void getPromoteAppInfo(@NonNull LoadPromoteAppCallbacDk callbac) {

    }

    @Override
    public void savePromoteAppInfo(@NonNull PromoteInfo promoteAppInfo) {
    }

    @Override
    public void saveStepRewardStatus(int position, boolean value) {

    }

    @Override
    public void refresh() {

    }


}
