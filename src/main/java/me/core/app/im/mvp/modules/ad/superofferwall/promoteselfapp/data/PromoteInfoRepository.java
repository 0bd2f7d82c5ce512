/*
 * Combines a local and a remote promote-info source behind the same interface. Reads go to the
 * local source first and fall through to the remote source only when the local one reports the
 * info as not available. Whichever source answers is relayed to the caller's callback.
 * Reward-status writes go only to the local source.
 */
package me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data;

import androidx.annotation.NonNull;

import java.util.Objects;

import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.IPromoteInfoDataSource;

public class PromoteInfoRepository implements IPromoteInfoDataSource {

    private static final String TAG = "PromoteInfoRepository";

    private static PromoteInfoRepository INSTANCE = null;

    /**
     * Queried first on every read and the only target of reward-status writes.
     */
    private final IPromoteInfoDataSource promoteLocalDataSource;

    private final IPromoteInfoDataSource promoteRemoteDataSource;


    public PromoteInfoRepository(IPromoteInfoDataSource promoteLocalDataSourceDk,
                                 IPromoteInfoDataSource promoteRemoteDataSourceDk) {
        promoteLocalDataSource = promoteLocalDataSourceDk;
        promoteRemoteDataSource = promoteRemoteDataSourceDk;
    }


    /**
     * Static accessor that hands out the remote source of the given repository; a null repository
     * throws NullPointerException.
     */
    public static IPromoteInfoDataSource getPromoteRemoteDataSource(
            PromoteInfoRepository promoteInfoRepository) {
        return promoteInfoRepository.promoteRemoteDataSource;
    }


    public static void destroyInstance() {
        INSTANCE = null;
    }


    /**
     * Builds a new repository on each call, so two calls never share state.
     */
    public static PromoteInfoRepository getInstance(IPromoteInfoDataSource promoteLocalDataSourceDk,
                                                    IPromoteInfoDataSource promoteRemoteDataSourceDk) {
        return new PromoteInfoRepository(promoteLocalDataSourceDk, promoteRemoteDataSourceDk);

    }


    @Override
    public void savePromoteAppInfo(@NonNull PromoteInfo promoteInfo) {
    }

    @Override
    public void refresh() {

    }

    @Override
    public void getPromoteAppInfo(@NonNull final LoadPromoteAppCallbacDk callback) {
        // Fails fast with NullPointerException on a null callback, before any source is touched.
        Objects.requireNonNull(callback);

        promoteLocalDataSource.getPromoteAppInfo(new LoadPromoteAppCallbacDk() {
            @Override
            public void onPromotePromoteAppInfoLoaded(PromoteInfo promoteInfo) {
                callback.onPromotePromoteAppInfoLoaded(promoteInfo);
            }

            @Override
            public void onPromotePromoteAppInfoNotAvailable() {
                // Nested fallback: the remote result, success or not, is passed straight through
                // to the original callback.
                promoteRemoteDataSource.getPromoteAppInfo(new LoadPromoteAppCallbacDk() {
                    @Override
                    public void onPromotePromoteAppInfoLoaded(PromoteInfo promoteInfo) {
                        callback.onPromotePromoteAppInfoLoaded(promoteInfo);
                    }

                    @Override
                    public void onPromotePromoteAppInfoNotAvailable() {
                        callback.onPromotePromoteAppInfoNotAvailable();
                    }
                });
            }
        });

    }

    @Override
    public void saveStepRewardStatus(int stepNumber, boolean stepRewardStatus) {
        promoteLocalDataSource.saveStepRewardStatus(stepNumber, stepRewardStatus);
    }


}
