/*
 * Shows a camera screen for photographing a credit card. onCreate reads the card info and pay type
 * from the launching Intent and masks the card number. It closes at once if the number, the pay
 * type or the card's productItem is missing. Otherwise it moves the title bar below the status
 * bar, wires the back and shutter buttons, and places a CameraFragment under the tag
 * "CreditCardCamera". Pressing the shutter looks that fragment up by the same tag and asks it to
 * take a photo, passing the public key and the masked number.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.internal.ui.BaseAnncaFragment;

import app.core.im.main.util.PayConfig;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.manager.CreditCardManager;
import app.core.im.main.listener.CreditCardPhotoResultListener;
import app.core.im.main.listener.CreditCardCameraListener;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;
import com.github.florent37.camerafragment.CameraFragmentApi;
import org.apache.commons.lang.StringUtils;

import me.core.app.im.datatype.CreditCardInfo;
import me.syvovik.app.im.log.TZLog;

public class PayByCreditCardCameraActivity extends DTActivity implements View.OnClickListener {
    public CreditCardInfo creditCardInfo;
    public static final String PUBLIC_KEY = PayConfig.PUBLIC_KEY;
    public String cardPayType;
    /**
     * Masked card number, set only in onCreate when the Intent's card info has a non-empty number;
     * it stays null otherwise, which makes onCreate finish.
     */
    public String cardNumber;

    /**
     * Static reader of the given instance's pay type; it is null until onCreate has read the
     * extra.
     */
    public static String getCardPayType(PayByCreditCardCameraActivity activity) {
        return activity.cardPayType;
    }

    public static CreditCardInfo getCreditCardInfo(PayByCreditCardCameraActivity activity) {
        return activity.creditCardInfo;
    }

    public final CameraFragmentApi findCameraFragment() {
        // The tag must match the one used in startCamera; the lookup returns null before that
        // transaction has run or when onCreate finished early.
        return (CameraFragmentApi) getSupportFragmentManager().findFragmentByTag("CreditCardCamera");
    }
    public final void setupViews() {
        RelativeLayout rl_title_container = (RelativeLayout) findViewById(R.id.rl_title_container);
        LinearLayout view_back = (LinearLayout) findViewById(R.id.view_back);
        ImageButton ib_take_photo = (ImageButton) findViewById(R.id.ib_take_photo);
        int statusHeight = ToolsForAll.getStatusBarHeight(this);
        TZLog.d("PayByCreditCardCameraActivity", "statusHeight:" + statusHeight);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) rl_title_container.getLayoutParams();
        // Pushes the title container down by the status bar height, e.g. a 24 px status bar gives
        // a 24 px top margin, so the title is not drawn under it.
        layoutParam.topMargin = statusHeight;
        rl_title_container.setLayoutParams(layoutParam);

        view_back.setOnClickListener(this);
        ib_take_photo.setOnClickListener(this);
    }

    public void startCamera() {
        final Configuration.Builder builder = new Configuration.Builder();
        builder.setCamera(7);
        builder.setFlashMode(2);
        final Configuration configuration = builder.build();
        final BaseAnncaFragment cameraFragment = CameraFragment.newInstance(configuration);

        final String tag = "CreditCardCamera";
        // replace swaps out whatever is already in R.id.content; commitAllowingStateLoss does not
        // throw if state was already saved, and the commit runs later rather than inside this
        // call.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, cameraFragment, tag)
                .commitAllowingStateLoss();

        if(cameraFragment != null) {
            cameraFragment.setResultListener(new CreditCardCameraListener(this));
        }
    }

    public void takePhoto() {
        final CameraFragmentApi cameraFragment = findCameraFragment();
        // The fragment is null before it has been added, and the tap is then ignored.
        if(cameraFragment != null) {
            cameraFragment.takePhoto(new CreditCardPhotoResultListener(this), PUBLIC_KEY, cardNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.view_back) {
            finish();

        } else if(id == R.id.ib_take_photo) {
            takePhoto();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_credit_card_camera);
        EventTracker.getInstance().trackPage("PayByCreditCardCameraActivity");

        Intent intent = getIntent();
        if(intent != null) {
            creditCardInfo = (CreditCardInfo) intent.getSerializableExtra("credit_card_info");
            if(creditCardInfo != null) {
                String cardNumber2 = creditCardInfo.getCardNumber();
                if(!StringUtils.isEmpty(cardNumber2)) {
                    // Spaces are stripped before masking with "X", e.g. "4111 1111 1111 1111" is
                    // passed on as "4111111111111111".
                    cardNumber = CreditCardManager.maskCardNumber(cardNumber2.replace(" ", ""), "X");
                }
            }
            cardPayType = intent.getStringExtra("card_pay_type");
        }

        // Order matters: a null intent or creditCardInfo leaves cardNumber null, so the first test
        // is true and productItem is read only when creditCardInfo is non-null.
        if(StringUtils.isEmpty(cardNumber) || StringUtils.isEmpty(cardPayType) || creditCardInfo.productItem == null) {
            TZLog.i("PayByCreditCardCameraActivity", "Credit Card Optimize, empty, finish");
            finish();
            return;
        }

        setupViews();
        startCamera();
    }

    /**
     * The extra keys must match those read in onCreate; an empty card number or pay type makes the
     * new screen close right away.
     */
    public static void start(DTActivity activity, CreditCardInfo creditCardInfo, String cardPayType) {
        Intent intent = new Intent(activity, PayByCreditCardCameraActivity.class);
        intent.putExtra("credit_card_info", creditCardInfo);
        intent.putExtra("card_pay_type", cardPayType);
        activity.startActivity(intent);
    }
}
