/*
 * Contract for promote-info sources: reads are asynchronous through a callback that reports either
 * the loaded info or that none is available.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source;

import androidx.annotation.NonNull;

import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;

public interface IPromoteInfoDataSource {

    interface LoadPromoteAppCallbacDk {

        void onPromotePromoteAppInfoLoaded(PromoteInfo promoteInfo);

        void onPromotePromoteAppInfoNotAvailable();

    }


    void savePromoteAppInfo(@NonNull PromoteInfo promoteInfo);

    void refresh();

    void getPromoteAppInfo(@NonNull LoadPromoteAppCallbacDk callbacDk);

    /**
     * The implementation shown treats this as a one-based step number.
     */
    void saveStepRewardStatus(int dataIndex, boolean stepRewardStatus);

}
