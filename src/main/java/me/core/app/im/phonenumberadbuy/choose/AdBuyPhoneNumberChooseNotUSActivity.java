/*
 * Non-US variant of the number chooser that reuses the base class's loading and list flow but
 * changes where a selection leads and how results are shown. start passes the area code and
 * country under the base class's extra keys, which initData then reads. A chosen number goes to
 * the multi-country package purchase screen instead of the base pay screen. On failure the list
 * stays visible and a no-match notice appears, in place of the base class's separate empty view
 * and toast; on success the match notice and a default background return.
 */
package me.core.app.im.phonenumberadbuy.choose;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseMultyCountryActivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public class AdBuyPhoneNumberChooseNotUSActivity extends AdBuyPhoneNumberChooseBaseNoUSActivity {

    private static final java.lang.String TAG = "AdBuyPhoneNumberChooseWithUSActivity";

    private FrameLayout flContainer;

    private TextView tvNoMatchNotice;
    private TextView tvMatchNotice;

    /**
     * Both extras are read back by the base initData; an empty isoCC there becomes "US".
     */
    public static void start(Activity activity, String areaCode, String isoCC) {
        Intent intent = new Intent(activity, AdBuyPhoneNumberChooseNotUSActivity.class);
        intent.putExtra(INTENT_KEY_AREA_CODE, areaCode);
        intent.putExtra(INTENT_ISOCC_KEY, isoCC);
        activity.startActivity(intent);
    }

    @Override
    public int getHeaderLayoutResID() {
        return R.layout.item_ad_buy_phone_number_choose_with_us;
    }

    @Override
    public void gotoPayPhoneNumber() {
        PrivatePhoneInfoCanApply currentPhoneInfoCanApply = this.currentPhoneInfoCanApply;
        if (currentPhoneInfoCanApply == null) {
            return;
        }
        PackagePurchaseMultyCountryActivity.start(this, currentPhoneInfoCanApply);
    }

    @Override
    public void initView() {
        // super.initView must run first because it sets up the list, the header and the adapter
        // that the overrides below rely on.
        super.initView();

        flContainer = (FrameLayout) findViewById(R.id.fl_container);

        tvNoMatchNotice = (TextView) findViewById(R.id.tv_no_match_notice);
        tvMatchNotice = (TextView) findViewById(R.id.tv_match_notice);
        String title = getString(R.string.private_phone_choose_select_num) + ":";
        tvMatchNotice.setText(title);
    }

    @Override
    public void requestPhoneNumberListFailedOrEmpty() {
        listView.setVisibility(View.VISIBLE);
        listAdapter.setListData(null);

        flContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
        tvNoMatchNotice.setVisibility(View.VISIBLE);
        tvMatchNotice.setVisibility(View.GONE);

    }

    @Override
    public void requestPhoneNumberListSucceed() {
        // super restores the list's visibility and hides the base empty view before the header
        // switches back to the match notice.
        super.requestPhoneNumberListSucceed();

        flContainer.setBackgroundColor(activity.getResources().getColor(R.color.bg_default));
        tvNoMatchNotice.setVisibility(View.GONE);
        tvMatchNotice.setVisibility(View.VISIBLE);
    }

}
