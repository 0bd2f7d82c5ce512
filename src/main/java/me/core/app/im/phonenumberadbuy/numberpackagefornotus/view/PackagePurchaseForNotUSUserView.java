/*
 * View contract for the non-US package purchase screen: on top of BaseView's data binding, a
 * presenter can read the applicable phone info from the intent, show network, skip, billing and
 * unavailable-number dialogs, move to success or home pages, and set up the guide UI with a
 * renewal flag.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.view;

import me.core.app.im.phonenumberadbuy.base.BaseView;
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.model.PackagePurchaseForNotUSBuyDataForUI;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public interface PackagePurchaseForNotUSUserView extends BaseView<PackagePurchaseForNotUSBuyDataForUI> {
    PrivatePhoneInfoCanApply getPhoneInfoCanApplyIntentData();

    void showNetWorkError();

    void showSkippedDialog();

    void showGooglePlayNotSupportError();

    void gotoPurchaseSuccessPage();

    void gotoHomePageAfterGuide();

    void showUnavailablePhoneNumberDialog();

    void initGuideUI(boolean isRenewal);
}
