package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Manages user consent gathering through the UMP SDK.
 */
public class GoogleMobileAdsConsentManager {
    /**
     * Taken from the context of the first getInstance call and kept for the life of the singleton.
     */
    private final ConsentInformation consentInformation;

    private static GoogleMobileAdsConsentManager instance = null;
    /**
     * Only the first caller's context is used; the context passed on later calls is ignored.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if(null == instance) {
            instance = new GoogleMobileAdsConsentManager(context);
        }

        return instance;
    }

    /** Private constructor */
    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /** Interface definition for a callback to be invoked when consent gathering is complete. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    /** Helper method to determine if the app can request ads. */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /** Helper method to determine if the privacy options form is required. */
    public boolean isPrivacyOptionsRequired() {
        // Both NOT_REQUIRED and UNKNOWN give false. UNKNOWN is the status until a consent info
        // update has finished.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.
     */
    public void gatherConsent(
            final Activity activity,
            final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener, final UserMessagingPlatform.OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener, final UserMessagingPlatform.OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        // Debug settings forcing the EEA geography; built but not passed to the request.
        ConsentDebugSettings debugSettings =
                new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .build();
        // The parameters carry no debug settings, so the EEA geography above does not apply.
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .build();
        // onConsentGatheringCompleteListener must be non-null. Both paths call it without a check.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        UserMessagingPlatform.loadConsentForm(
                                activity,
                                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                    @Override
                                    public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                                        if(null != onConsentFormLoadSuccessListener) {
                                            onConsentFormLoadSuccessListener.onConsentFormLoadSuccess(consentForm);
                                        }

                                    }
                                },
                                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                    @Override
                                    public void onConsentFormLoadFailure(@NonNull FormError formError) {
                                        if(null != onConsentFormLoadFailureListener) {
                                            onConsentFormLoadFailureListener.onConsentFormLoadFailure(formError);
                                        }
                                    }
                                }
                        );

                        // Runs right after the separate load, whatever that load returns. It ends
                        // the gathering flow when the form is dismissed or not needed.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
                                        // The error is null when the form was dismissed normally
                                        // or was not required.
                                        onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError requestConsentError) {
                        // Consent gathering failed.
                        onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
                    }
                });
    }

    /** Helper method to call the UMP SDK method to show the privacy options form. */
    public void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        // Meant for when isPrivacyOptionsRequired() returns true.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }
}
