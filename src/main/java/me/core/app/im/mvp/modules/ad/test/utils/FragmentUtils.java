package me.core.app.im.mvp.modules.ad.test.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

/**
 * This provides methods to help Activities load their UI.
 */
public abstract class FragmentUtils {

    /**
     * The {@code fragment} is added to the container view with id {@code containerId}. The operation is
     * performed by the {@code fragmentManager}.
     *
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // Both arguments pass through Objects.requireNonNull before the transaction is built.
        fragmentManager = (FragmentManager) Objects.requireNonNull(fragmentManager);
        fragment = (Fragment) Objects.requireNonNull(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        // commit() is asynchronous: the fragment is attached when pending transactions run, not on
        // return. Committing after state is saved throws IllegalStateException.
        transaction.commit();
    }

}
