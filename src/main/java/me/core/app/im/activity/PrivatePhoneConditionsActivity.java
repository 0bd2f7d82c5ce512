/*
 * Shows one formatted text describing what a private phone number needs to stay active, plus a
 * back control that closes the screen. Callers open it through one of two start overloads: one
 * passes a condition type and order price, the other a serialized PrivatePhoneItemOfMine. onCreate
 * reads these extras and runs one of two inflateViews overloads, preferring the item when it is
 * present. Each overload picks a string resource and a price with a switch, turns line breaks into
 * HTML and sets the result on the single condition TextView. Prices come either from the passed
 * values or from the price and number manager singletons.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

import app.stats.GaTracker;

public class PrivatePhoneConditionsActivity extends DTActivity {

    private static final String screenTag = "PrivatePhoneConditionsActivity";

    /**
     * Holds this same instance, assigned in onCreate; the back listener reaches it through the
     * static getActivity accessor.
     */
    private Activity mActivity;

    private LinearLayout mBackLayout;

    public static final String CONDITION_TYPE = "conditionType";
    /**
     * Read from the CONDITION_TYPE extra with 1 as the default, so an Intent without it, such as
     * the one built by the item overload of start, still yields a type; that type is only used
     * when no item was passed.
     */
    private int mConditionType;

    /**
     * Non-null only when the Intent carries the serialized item, and that alone decides which
     * inflateViews overload runs.
     */
    private PrivatePhoneItemOfMine item;
    /**
     * Neither start overload sets this flag or renewPhoneCondition below, so both stay false
     * unless the launching Intent adds them; giftToOfficial changes the pay-type 3 text and
     * renewPhoneCondition changes the pay-type 5 price.
     */
    private boolean giftToOfficial = false;
    private boolean renewPhoneCondition;

    public static final String ORDER_PRICE = "order_price";
    /**
     * Price passed by the condition-type start overload; 0 means none was given, and condition
     * type 3 then falls back to the manager's new-number credit price.
     */
    private int mOrderPrice = 0;

    private TextView mCondition;
    private Resources mResources;

    /**
     * Static accessor for the stored instance field; it returns whatever onCreate assigned, so it
     * gives null before onCreate has run.
     */
    public static Activity getActivity(PrivatePhoneConditionsActivity activity) {
        return activity.mActivity;
    }

    /**
     * Launches the screen in condition-type mode, where no item extra is present and the type
     * overload of inflateViews is used.
     */
    public static void start(Activity inActivity, int inConditionType, int inOrderPrice) {
        Intent intent = new Intent(inActivity, PrivatePhoneConditionsActivity.class);
        intent.putExtra(PrivatePhoneConditionsActivity.CONDITION_TYPE, inConditionType);
        intent.putExtra(PrivatePhoneConditionsActivity.ORDER_PRICE, inOrderPrice);
        inActivity.startActivity(intent);
    }

    /**
     * Launches the screen in item mode; the order price then comes from the item itself, and the
     * ORDER_PRICE extra is not set.
     */
    public static void start(Activity inActivity, PrivatePhoneItemOfMine inItemOfMine){
        Intent intent = new Intent(inActivity, PrivatePhoneConditionsActivity.class);
        intent.putExtra("PrivatePhoneItemOfMine", inItemOfMine);
        inActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_phone_conditions);
        GaTracker.getInstance().trackScreen(screenTag);
        mActivity = this;
        mResources = this.getResources();
        // Views are looked up before the inflateViews call below, which writes into mCondition.
        mCondition = (TextView) findViewById(R.id.private_phone_condition_1);
        mBackLayout = (LinearLayout) findViewById(R.id.private_phone_conditions_back);
        Intent intent = this.getIntent();
        // With a null Intent the fields keep their declared defaults (mConditionType 0, item null,
        // price 0), so the type overload below runs with 0, matches no case and leaves the text
        // empty.
        if (null != intent) {
            mConditionType = intent.getIntExtra(CONDITION_TYPE, 1);
            this.item = (PrivatePhoneItemOfMine) intent.getSerializableExtra("PrivatePhoneItemOfMine");
            this.giftToOfficial = intent.getBooleanExtra("TransferGiftToOfficial", false);
            renewPhoneCondition = intent.getBooleanExtra("renewPhoneCondition", false);
            mOrderPrice = intent.getIntExtra(ORDER_PRICE, 0);
        } else {
            finish();
        }

        // The item takes priority: when both an item and a condition type are present, only the
        // item decides the text.
        if (this.item != null) {
            inflateViews(this.item);
        } else {
            inflateViews(mConditionType);
        }

        // The back control only records the click and finishes this activity.
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaTracker.getInstance().trackClickAction(screenTag, "Back");
                PrivatePhoneConditionsActivity.getActivity(PrivatePhoneConditionsActivity.this).finish();
            }
        });
    }

    /**
     * Chooses the text by the item's pay type, with the item's own order price as the default
     * template value. A pay type without a case leaves the empty string, so the TextView is
     * cleared.
     */
    private void inflateViews(PrivatePhoneItemOfMine inItem) {
        String conditionString = "";
        int orderPrice = inItem.getOrderPrice();
        switch (inItem.getPayType()) {
            case 2: {
                // A null package service id is replaced by an empty string so the phone type
                // lookup always receives a non-null argument.
                String packageServiceId = inItem.getPackageServiceId();
                if (packageServiceId == null) {
                    packageServiceId = "";
                }
                int phoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeByPackageServiceId(packageServiceId);
                // Within pay type 2 the phone type picks the template: types 2 and 3 or 10 use
                // their own templates unless usePeriod is 4, where a manager extra-months price
                // replaces the order price; type 1 uses the toll-free template; any other type
                // uses the monthly template with the country name looked up for that type. For
                // example, type 10 with usePeriod 4 formats getExtraMonthsPriceType6 into the
                // toll-free template, while usePeriod 1 formats the order price twice into the uk
                // template.
                if (phoneType == 2) {
                    if (inItem.usePeriod == 4) {
                        int periodPrice = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType5();
                        conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, periodPrice);
                    } else {
                        // The order price is passed as both format arguments.
                        conditionString = mResources.getString(R.string.private_number_ca_active_condition, orderPrice, orderPrice);
                    }
                } else if (phoneType == 3 || phoneType == 10) {
                    if (inItem.usePeriod == 4) {
                        int periodPrice = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType6();
                        conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, periodPrice);
                    } else {
                        conditionString = mResources.getString(R.string.private_number_uk_active_condition, orderPrice, orderPrice);
                    }
                } else if (phoneType == 1) {
                    conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, orderPrice);
                } else {
                    String countryName = PrivatePhoneNumberManager.getInstance().getCountryNameByPhoneType(phoneType);
                    conditionString = mResources.getString(R.string.monthly_private_number_active_condition, orderPrice, orderPrice, countryName);
                }
                break;
            }
            case 3: {
                // Pay type 3 shows the priced text only when giftToOfficial is set; otherwise it
                // shows the free template, which is formatted with no argument.
                if (giftToOfficial) {
                    conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, orderPrice);
                } else {
                    conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_free_to_keep);
                }
                break;
            }
            case 5: {
                int price;
                // For pay type 5 a renewal shows the helper's price for pay type 5 instead of the
                // item's order price; an item ordered at 300 still shows the helper price when
                // renewPhoneCondition is true.
                if (this.renewPhoneCondition) {
                    price = PrivatePhoneHelper.getPriceForType(inItem.getPayType());
                } else {
                    price = orderPrice;
                }
                conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, price);
                break;
            }
            case 6: {
                conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, orderPrice);
                break;
            }
            case 7: {
                conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_free_to_keep);
                break;
            }
            case 8: {
                // Pay type 8 ignores the item's order price and shows the manager's type-15 price.
                int originPrice = PrivatePhoneOrderPriceManager.getInstance().getPriceType15();
                conditionString = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, originPrice);
                break;
            }
        }
        // Newlines become <br> before Html.fromHtml because HTML parsing treats a bare newline as
        // ordinary whitespace, which would merge the lines of the resource text into one.
        final String replaceString = conditionString.replaceAll("\n", "<br>");
        mCondition.setText(Html.fromHtml(replaceString));
    }

    /**
     * Chooses text and price from the condition type alone, using manager prices or mOrderPrice;
     * types without a case, such as 4, 10 or 15, leave the text empty.
     */
    private void inflateViews(int inConditonType) {
        String condition = "";
        switch(inConditonType) {
            case 1: {
                // Type 1 formats the literal "10" into the expiry template.
                condition = mResources.getString(R.string.new_free_num_note_cretain_tip_will_expire, "10");
                break;
            }
            case 2: {
                condition = mResources.getString(R.string.private_phone_us_note_cretain_tip_free_to_keep);
                break;
            }
            case 3: {
                // Type 3 uses the price passed to start when it is non-zero: start(activity, 3, 0)
                // falls back to the new-number credit price, while start(activity, 3, 250) shows
                // 250.
                int price = mOrderPrice;
                if (mOrderPrice == 0) {
                    price = PrivatePhoneNumberManager.getInstance().getCreditPriceForNewNumber();
                }
                condition = mResources.getString(R.string.private_phone_us_note_cretain_tip_buy_to_keep, price);
                break;
            }
            case 5:
            case 6: {
                // Types 5 and 6 share one branch and pass the condition type itself to the helper
                // as the price key.
                int price = PrivatePhoneHelper.getPriceForType(inConditonType);
                condition = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, price);
                break;
            }
            case 7: {
                condition = mResources.getString(R.string.private_phone_us_note_cretain_tip_free_to_keep);
                break;
            }
            case 8: {
                // From here on each case reads one manager price and passes it twice; the
                // monthly-template cases also pass a localized country name resource as the third
                // argument.
                int priceCa = PrivatePhoneOrderPriceManager.getInstance().getPriceType5();
                condition = mResources.getString(R.string.private_number_ca_active_condition, priceCa, priceCa);
                break;
            }
            case 9: {
                int priceUk = PrivatePhoneOrderPriceManager.getInstance().getPriceType6();
                condition = mResources.getString(R.string.private_number_uk_active_condition, priceUk, priceUk);
                break;
            }
            case 11: {
                int priceType11 = PrivatePhoneOrderPriceManager.getInstance().getPriceType11();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType11, priceType11, mResources.getString(R.string.belgium));
                break;
            }
            case 12: {
                int priceNetherlands = PrivatePhoneOrderPriceManager.getInstance().getPriceType10();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceNetherlands, priceNetherlands, mResources.getString(R.string.netherlands));
                break;
            }
            case 13: {
                int priceType8 = PrivatePhoneOrderPriceManager.getInstance().getPriceType8();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType8, priceType8, mResources.getString(R.string.russian));
                break;
            }
            case 14: {
                int priceType9 = PrivatePhoneOrderPriceManager.getInstance().getPriceType9();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType9, priceType9, mResources.getString(R.string.spain));
                break;
            }
            case 16: {
                // Type 16 shows the same UK text as case 9 but reads the type-12 price
                // instead of the type-6 price.
                int priceUk = PrivatePhoneOrderPriceManager.getInstance().getPriceType12();
                condition = mResources.getString(R.string.private_number_uk_active_condition, priceUk, priceUk);
                break;
            }
            case 17: {
                int originPrice = PrivatePhoneOrderPriceManager.getInstance().getPriceType15();
                condition = mResources.getString(R.string.private_phone_us_note_cretain_tip_premium_toll_free_to_keep, originPrice);
                break;
            }
            case 18: {
                int priceType16 = PrivatePhoneOrderPriceManager.getInstance().getPriceType16();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType16, priceType16, mResources.getString(R.string.country_australia));
                break;
            }
            case 19: {
                int priceType17 = PrivatePhoneOrderPriceManager.getInstance().getPriceType17();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType17, priceType17, mResources.getString(R.string.Austria));
                break;
            }
            case 20: {
                int priceType18 = PrivatePhoneOrderPriceManager.getInstance().getPriceType18();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType18, priceType18, mResources.getString(R.string.country_france));
                break;
            }
            case 21: {
                int priceType19 = PrivatePhoneOrderPriceManager.getInstance().getPriceType19();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType19, priceType19, mResources.getString(R.string.sweden));
                break;
            }
            case 22: {
                int priceType20 = PrivatePhoneOrderPriceManager.getInstance().getPriceType20();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType20, priceType20, mResources.getString(R.string.Mauritius));
                break;
            }
            case 23: {
                int priceType21 = PrivatePhoneOrderPriceManager.getInstance().getPriceType21();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType21, priceType21, mResources.getString(R.string.Poland));
                break;
            }
            case 24: {
                int priceType22 = PrivatePhoneOrderPriceManager.getInstance().getPriceType22();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType22, priceType22, mResources.getString(R.string.country_indonesia));
                break;
            }
            case 25: {
                int priceType23 = PrivatePhoneOrderPriceManager.getInstance().getPriceType23();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType23, priceType23, mResources.getString(R.string.Puerto_Rico));
                break;
            }
            case 26: {
                int priceType24 = PrivatePhoneOrderPriceManager.getInstance().getPriceType24();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType24, priceType24, mResources.getString(R.string.Czech_Republic));
                break;
            }
            case 27: {
                int priceType25 = PrivatePhoneOrderPriceManager.getInstance().getPriceType25();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType25, priceType25, mResources.getString(R.string.Malaysia));
                break;
            }
            case 28: {
                int priceType26 = PrivatePhoneOrderPriceManager.getInstance().getPriceType26();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType26, priceType26, mResources.getString(R.string.Denmark));
                break;
            }
            case 29: {
                int priceType27 = PrivatePhoneOrderPriceManager.getInstance().getPriceType27();
                condition = mResources.getString(R.string.monthly_private_number_active_condition, priceType27, priceType27, mResources.getString(R.string.Romania));
                break;
            }
        }
        // Same newline-to-<br> conversion as the item overload, needed for the same reason.
        final String replaceString = condition.replaceAll("\n", "<br>");
        mCondition.setText(Html.fromHtml(replaceString));
    }

}
