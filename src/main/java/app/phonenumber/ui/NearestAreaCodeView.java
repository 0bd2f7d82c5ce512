package app.phonenumber.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PrivatePhoneAreaCodeSearchActivity;
import me.core.app.im.activity.PrivatePhoneChooseActivity;
import me.core.app.im.phonenumber.buy.presenter.NearestAreaCodeAndRandomPhoneNumberPresenter;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

/**
 * The quick-pick block at the top of the number search screen, filled into the given container
 * (include_nearest_area_code_or_random_number).
 *
 * <p>First section: the vanity (premium) number entry. Second section: "choose a number in your
 * area", which looks up the nearest area code and opens the search for it, and "get a number",
 * which takes a random number straight to payment. The rows are created here; their clicks go to
 * the presenter once {@link #bindPresenter} is called, so without it the block only shows.
 */
public class NearestAreaCodeView {
    private final View rootView;
    private final LinearLayout firstSection;
    private final LinearLayout secondSection;
    private NearestAreaCodeAndRandomPhoneNumberPresenter presenter;

    public NearestAreaCodeView(View root) {
        this.rootView = root;
        Context context = root.getContext();

        firstSection = newSection(context);
        TextView premium = newRow(context, R.string.search_vanity_numbers);
        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.jumpToPremiumSearchActivity();
                }
            }
        });
        firstSection.addView(premium);

        secondSection = newSection(context);
        TextView nearest = newRow(context, R.string.private_phone_welcome_tip_two);
        nearest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.findNearestAreaCodeAndJumpToChoosePhoneNumberActivity();
                }
            }
        });
        secondSection.addView(nearest);
        TextView random = newRow(context, R.string.privatenumber_advertisingvolume_getnumber);
        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.obtainRandomPhoneNumberAndJumpToPayActivity();
                }
            }
        });
        secondSection.addView(random);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            group.addView(firstSection);
            group.addView(secondSection);
        }
    }

    private static LinearLayout newSection(Context context) {
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return section;
    }

    private static TextView newRow(Context context, int textRes) {
        TextView row = new TextView(context);
        int pad = ToolsForAll.dip2px(context, 12);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setText(textRes);
        row.setClickable(true);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Rows act only after this; the presenter calls it when the new buy flow is on. */
    public void bindPresenter(NearestAreaCodeAndRandomPhoneNumberPresenter presenter) {
        this.presenter = presenter;
        rootView.setVisibility(View.VISIBLE);
    }

    public Context getContext2() {
        return rootView.getContext();
    }

    /**
     * ISO country of the numbers being searched, from the screen's applyPhoneType extra: 2 is
     * Canada, anything else (1 US, 12 US or Canada, missing) the US.
     */
    public String getCountryCodeExtra() {
        Context context = getContext2();
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                int type = intent.getIntExtra(PrivatePhoneAreaCodeSearchActivity.APPLY_PHONE_TYPE, 1);
                if (type == 2) {
                    return "CA";
                }
            }
        }
        return "US";
    }

    public void hideFirstSection() {
        firstSection.setVisibility(View.GONE);
    }

    public void hideSecondSection() {
        secondSection.setVisibility(View.GONE);
    }

    public void hideRootView() {
        rootView.setVisibility(View.GONE);
    }

    /** Opens the number search for the area code, keeping the screen's entry flags when it can. */
    public void openSearchActivity(String isoCountryCode, String areaCode) {
        Context context = getContext2();
        if (context instanceof PrivatePhoneAreaCodeSearchActivity) {
            ((PrivatePhoneAreaCodeSearchActivity) context)
                    .selectCityInfoAndGoToStartSearch(isoCountryCode, areaCode, "", "");
        } else {
            PrivatePhoneChooseActivity.startSearchActivity(context, areaCode);
        }
    }

    public void showToast(String text) {
        Toast.makeText(getContext2(), text, Toast.LENGTH_SHORT).show();
    }

    public void showWaitingDialog2() {
        Context context = getContext2();
        if (context instanceof DTActivity) {
            ((DTActivity) context).showWaitingDialog(R.string.wait);
        }
    }

    public void dismissWaitingDialog2() {
        Context context = getContext2();
        if (context instanceof DTActivity) {
            ((DTActivity) context).dismissWaitingDialog();
        }
    }
}
