/*
 * Holds fixed data for a number plan screen: a title, four note strings and two PMProduct plans.
 * The static getters return the same lists on every call.
 */
package app.plan;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.phonenumber.util.PhoneNumberExtensionsKt;
import me.core.app.im.config.model.PMProduct;
import me.elrania.app.im.core.R;

public abstract class NumberPlanConfig {
    public static final String title = "Burn & Add a New Number";
    /**
     * The note strings are resolved from resources once, when the class initializes, and are never
     * reloaded.
     */
    public static final List<String> planNotes = CollectionsKt.listOf(new String[]{
            PhoneNumberExtensionsKt.getStringSafely(R.string.aduser_plan_note_1),
            PhoneNumberExtensionsKt.getStringSafely(R.string.aduser_plan_note_2),
            PhoneNumberExtensionsKt.getStringSafely(R.string.aduser_plan_note_3),
            PhoneNumberExtensionsKt.getStringSafely(R.string.subscribe_plan_service_5)});

    public static final List<PMProduct> plans;

    static {
        // The order is fixed, with the three-month product first and the monthly one second, as
        // the inline notes mark.
        plans = CollectionsKt.listOf(new PMProduct[]{
                new PMProduct(90, 3, 29.99, "numgp_plan_w_2999_q_1"),//三个月商品
                new PMProduct(30, 0, 9.99, "numgp_plan_w_999_1")//月付商品
        });
    }

    public static String getTitle() {
        return title;
    }

    public static List<String> getPlanNotes() {
        return planNotes;
    }

    public static List<PMProduct> getPlans() {
        return plans;
    }


}
