/*
 * Shows a two-button missing-credits dialog for an offer and runs the claim flow when the user
 * continues. For provider type 18 the click sends a claim email built from the offer's name, id,
 * reward and clicked time. For any other provider a task fetches the advertising id. It then
 * either opens the offer's support URL in a browser or, when there is none, sends a claim email
 * carrying the id.
 */
package me.core.app.im.superofferwall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.dialog.CustomDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForEmail;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public abstract class SuperOfferwallDialogHelper {
    public static void showMissingCreditsDialog(final Activity activity, final DTSuperOfferWallObject offer)
    {
        // No dialog is shown while the app is in the background or when there is no activity.
        if (DTApplication.getInstance().isAppInBackground())
        {
            return;
        }

        if (activity == null)
        {
            return;
        }

        String msg;

        if (offer.getAdProviderType() == 18)
        {
            msg = activity.getResources().getString(R.string.missing_credits_claim_grow);
        }
        else
        {
            msg = activity.getResources().getString(R.string.missing_credits_claim_grow);
        }

        // Cancel only dismisses; Continue hands the offer and activity to
        // ClaimCreditsClickListener.
        CustomDialog.createTwoButtonDialog(activity, activity.getResources().getString(R.string.missing_credits_claim), msg, null, activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        },  activity.getString(R.string.btn_continue), new ClaimCreditsClickListener(offer, activity));
    }

    public static class ClaimCreditsClickListener
            implements DialogInterface.OnClickListener
    {
        private final DTSuperOfferWallObject offer;
        private final Activity activity;

        public ClaimCreditsClickListener(DTSuperOfferWallObject offer, Activity activity)
        {
            this.offer = offer;
            this.activity = activity;
        }

        /**
         * Inner, not static, so the task and its runnable read the enclosing listener's offer and
         * activity.
         */
        public class FetchAdvertisingIdTask extends AsyncTask<Void, Void, Void>
        {

            @Override
            public Void doInBackground(Void... params)
            {
                AdvertisingIdClient.Info adInfo = DtUtil.getGADInfo();
                // Missing advertising info yields an empty id rather than null, and the email step
                // then receives that empty id.
                final String id = adInfo != null ? adInfo.getId() : "";

                // The browser or email step is posted through executeInMainthread rather than run
                // here.
                DTApplication.getInstance().executeInMainthread(new FetchAdvertisingIdTask.ShowSupportUrlRunnable(id));

                return null;
            }

            public class ShowSupportUrlRunnable implements Runnable
            {
                private final String advertisingId;

                public ShowSupportUrlRunnable(String advertisingId)
                {
                    this.advertisingId = advertisingId;
                }

                @Override
                public void run()
                {
                    String supportUrl = offer.getSupportUrl();
                    TZLog.i("SuperOfferwallDialog", "server offer support url = " + supportUrl);
                    TZLog.i("SuperOfferwallDialog", "server offer provider type = " + offer.getAdProviderType());
                    //弹出邮件窗口
                    if(supportUrl == null || supportUrl.isEmpty()){
                        ToolsForEmail.sendEmailForClaimingMissingCredits(activity, offer, advertisingId);
                    }else{
                        //跳转到浏览器
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(supportUrl);
                        it.setData(uri);
                        activity.startActivity(it);
                    }
                }
            }
        }

        /**
         * The dialog is dismissed before either claim path runs; the type 18 path needs no
         * advertising id and runs directly within the click.
         */
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();

            if (offer.getAdProviderType() == 18)
            {
                ToolsForEmail.sendEmailForClaimingMissingGrowCredits(activity, offer.getName(), offer.getOfferId(), offer.getReward(), offer.getClickedTime());
            }
            else{
                new FetchAdvertisingIdTask().execute();
            }
        }
    }

}
