package me.core.app.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.elrania.app.im.core.R;

/**
 * With "dLat"/"dLong" in the extras it shows a received or sent location and opens directions to
 * it in a maps app. Without them it picks the current location and answers it with a snapshot of
 * this screen, for the chat to send as a location message.
 */
public class DTGoogleMapActivity extends DTActivity implements View.OnClickListener {
    public static int IsDirectionForMe = 1;
    public static int IsDirectionForOther = 2;
    private static final int ZOOM_LEVEL = 15;

    private boolean mPickMode;
    private boolean mLocationReady;
    private double mLatitude;
    private double mLongitude;
    private int mZoomLevel = ZOOM_LEVEL;
    private String mLocationName;
    private String mThoroughfare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        findViewById(R.id.google_map_back).setOnClickListener(this);
        findViewById(R.id.google_map_action).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        mPickMode = extras == null || !extras.containsKey("dLat");
        if (!mPickMode) {
            mLatitude = extras.getDouble("dLat");
            mLongitude = extras.getDouble("dLong");
            mZoomLevel = extras.getInt("ZoomLevel", ZOOM_LEVEL);
            mLocationName = extras.getString("locationName");
            mThoroughfare = extras.getString("thoroughfare");
            showLocation();
            return;
        }
        ((Button) findViewById(R.id.google_map_action)).setText(R.string.send);
        GoogleApiLocationHelper.getInstance().requestLocation(this, new GoogleApiLocationHelper.LocationCallBack() {
            @Override
            public void onReuqestSuccess(Location location) {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mLocationReady = true;
                showLocation();
            }

            @Override
            public void onReuqestFailed() {
                Toast.makeText(DTGoogleMapActivity.this, R.string.messages_chat_location_gps, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void showLocation() {
        ((TextView) findViewById(R.id.google_map_name)).setText(mLocationName);
        ((TextView) findViewById(R.id.google_map_thoroughfare)).setText(mThoroughfare);
        ((TextView) findViewById(R.id.google_map_coordinates)).setText(mLatitude + ", " + mLongitude);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.google_map_back) {
            finish();
        } else if (mPickMode) {
            if (mLocationReady) {
                sendLocation();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + mLatitude + "," + mLongitude));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void sendLocation() {
        View content = findViewById(R.id.google_map_content);
        if (content.getWidth() == 0 || content.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "map_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("Latitude", mLatitude);
        data.putExtra("Longitude", mLongitude);
        data.putExtra("ZoomLevel", mZoomLevel);
        data.putExtra("LocationName", mLocationName);
        data.putExtra("Thoroughfare", mThoroughfare);
        data.putExtra("map_bitmap", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
