/*
 * Shows a favorited location message as a static map image and opens a full map screen when the
 * image is tapped. onCreateView copies coordinates, zoom level and sender flag from the arguments
 * into fields. loadMapPreview then picks a cached bitmap or a placeholder and wires the tap to
 * openMap. openMap asks for location permission, calling itself again on success, then requires
 * location services and map support before starting the map activity with the stored fields.
 */
package me.core.app.im.fragment;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.memcache.BitmapMemoryCache;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.DTGoogleMapActivity;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.GlobalForImage;
import me.core.app.im.util.MapUtil;
import me.core.app.im.util.ToolsForLocation;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;

public class FavoriteMessageMapFragment extends Fragment {
    /**
     * Filled in onCreateView and read later by openMap, so they are always set before the image
     * can be tapped.
     */
    public double latitude;
    public double longitude;
    public int zoomLevel;
    public boolean sentBySelf;


    public FavoriteMessageMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is dereferenced without a null check, so arguments must be supplied;
        // missing keys yield 0, 0.0 or false from the Bundle getters.
        Bundle bundleArguments = getArguments();
        latitude = bundleArguments.getDouble("Latitude");
        longitude = bundleArguments.getDouble("Longitude");
        zoomLevel = bundleArguments.getInt("ZoomLevel");
        sentBySelf = bundleArguments.getBoolean("SentBySelf");
        String imagePath = bundleArguments.getString("ImagePath");
        // The layout's root view is cast directly to ImageView, so the layout must have an
        // ImageView as its root.
        ImageView mapLayout = (ImageView) inflater.inflate(R.layout.fragment_favorite_message_map, container, false);
        loadMapPreview(mapLayout, imagePath);
        return mapLayout;
    }

    /**
     * Uses the application's current activity rather than this fragment's host as the dialog
     * context. It shows nothing when there is no current activity or the app is in the background.
     * OK opens the Google Play Services store page through the fragment; Cancel only dismisses.
     */
    public final void showPlayServiceMissingDialog() {
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }

        final Context context = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isAppInBackground() || null == context) {
            return;
        }

        CustomDialog.createTwoButtonDialog(
                context,
                context.getResources().getString(R.string.info),
                context.getResources().getString(R.string.google_play_service_not_installed),
                null,
                context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        startActivity(intent);
                    }
                },
                context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Uses the small map bitmap from the cache or a local file, otherwise a placeholder drawable.
     */
    public final void loadMapPreview(final ImageView imageView, final String imageUrl) {
        final BitmapMemoryCache bitmapCache = BitmapMemoryCache.getInstance();
        Bitmap cachedBitmap = bitmapCache.getBitmapForPath(imageUrl,
                GlobalForImage.MapSmallBitmapWidth, GlobalForImage.MapSmallBitmapHeight, true, 3, true);
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            imageView.setImageResource(R.drawable.img_map);
        }
        // The tap handler is attached in both branches, so the placeholder image also opens the
        // map.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
    }

    public final void openMap() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (null == activity) {
            return;
        }
        // When runWithPermission returns false this call stops. The success callback calls openMap
        // again, so the flow restarts from the top with the same fields. The failure callback does
        // nothing.
        if (!activity.runWithPermission("msg_chat", true,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult permissionResult) {
                        openMap();
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult permissionResult, boolean b) {

                    }
                })) {
            return;
        }

        // make sure location services are on
        if (!ToolsForLocation.OpenGPSOrSettings(getActivity())) {
            return;
        }

        Class<? extends Activity> mapActivityClass = null;
        // China users get no map activity class, so the final block is skipped and nothing opens.
        // Other users need Google Map support, otherwise the Play Services dialog is shown
        // instead.
        if (AccountManager2.getInstance().isChinaUser()) {
            mapActivityClass = null;
        } else {
            if (!MapUtil.canUsingGoogleMap()) {
                showPlayServiceMissingDialog();
                return;
            }
            mapActivityClass = DTGoogleMapActivity.class;
        }

        if (null != mapActivityClass) {
            Intent intent = new Intent(getActivity(), mapActivityClass);
            Bundle bundle = new Bundle();
            // isDirection tells the map screen who sent the location: IsDirectionForMe when
            // sentBySelf is true, IsDirectionForOther otherwise.
            if (sentBySelf) {
                bundle.putInt("isDirection", DTGoogleMapActivity.IsDirectionForMe);
            } else {
                bundle.putInt("isDirection", DTGoogleMapActivity.IsDirectionForOther);
            }
            bundle.putDouble("dLong", longitude);
            bundle.putDouble("dLat", latitude);
            bundle.putInt("ZoomLevel", zoomLevel);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

}
