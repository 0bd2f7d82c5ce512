/*
 * Inflates or binds the activity_phone_number_country_list layout and keeps typed references to
 * its parts: containers, texts, a help icon, seven rows each wrapped in a
 * CountrySelectItemBinding, and a back bar wrapped in a BackBarBinding. Both inflate overloads end
 * in bind, which looks up twenty children in a fixed order and binds each row as soon as it is
 * found. The object is built only when every step succeeds; a missing child aborts with a
 * NullPointerException naming its id, so nothing partly bound is returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PhoneNumberCountryListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout applyPrivatePhoneHelp;

    @NonNull
    public final LinearLayout containerOfBestSellersNumbers;

    @NonNull
    public final LinearLayout containerOfInternationalNumbers;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ConstraintLayout frFirstContainer;

    @NonNull
    public final ImageView iconHelp;

    /**
     * Rows are held as their own bindings, so a row's inner views are reached through these
     * objects rather than through fields on this class.
     */
    @NonNull
    public final CountrySelectItemBinding itemBestSellersFirst;

    @NonNull
    public final CountrySelectItemBinding itemBestSellersSecond;

    @NonNull
    public final CountrySelectItemBinding itemBestSellersThird;

    @NonNull
    public final CountrySelectItemBinding itemInternationalFirst;

    @NonNull
    public final CountrySelectItemBinding itemInternationalSecond;

    @NonNull
    public final CountrySelectItemBinding itemInternationalThird;

    @NonNull
    public final CountrySelectItemBinding itemRecoOrLastBuyCountry;

    @NonNull
    public final RelativeLayout relativeLayout2;

    @NonNull
    public final TextView tvBestSellersTip;

    @NonNull
    public final TextView tvInternationalTip;

    @NonNull
    public final TextView tvRecommendationOrLastBuyTip;

    @NonNull
    public final TextView tvTip;

    @NonNull
    public final TextView tvTitle;

    /**
     * The back bar's binding, whose root and contentLayout are the same LinearLayout.
     */
    @NonNull
    public final BackBarBinding viewBack;

    /**
     * Copies each argument into its field unchanged; nothing is verified here, so only
     * construction through bind guarantees that the views are present.
     */
    public PhoneNumberCountryListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull LinearLayout applyPrivatePhoneHelp,
            @NonNull LinearLayout containerOfBestSellersNumbers,
            @NonNull LinearLayout containerOfInternationalNumbers,
            @NonNull ConstraintLayout content,
            @NonNull ConstraintLayout frFirstContainer,
            @NonNull ImageView iconHelp,
            @NonNull CountrySelectItemBinding itemBestSellersFirst,
            @NonNull CountrySelectItemBinding itemBestSellersSecond,
            @NonNull CountrySelectItemBinding itemBestSellersThird,
            @NonNull CountrySelectItemBinding itemInternationalFirst,
            @NonNull CountrySelectItemBinding itemInternationalSecond,
            @NonNull CountrySelectItemBinding itemInternationalThird,
            @NonNull CountrySelectItemBinding itemRecoOrLastBuyCountry,
            @NonNull RelativeLayout relativeLayout2,
            @NonNull TextView tvBestSellersTip,
            @NonNull TextView tvInternationalTip,
            @NonNull TextView tvRecommendationOrLastBuyTip,
            @NonNull TextView tvTip,
            @NonNull TextView tvTitle,
            @NonNull BackBarBinding viewBack) {
        this.rootView = rootView;
        this.applyPrivatePhoneHelp = applyPrivatePhoneHelp;
        this.containerOfBestSellersNumbers = containerOfBestSellersNumbers;
        this.containerOfInternationalNumbers = containerOfInternationalNumbers;
        this.content = content;
        this.frFirstContainer = frFirstContainer;
        this.iconHelp = iconHelp;
        this.itemBestSellersFirst = itemBestSellersFirst;
        this.itemBestSellersSecond = itemBestSellersSecond;
        this.itemBestSellersThird = itemBestSellersThird;
        this.itemInternationalFirst = itemInternationalFirst;
        this.itemInternationalSecond = itemInternationalSecond;
        this.itemInternationalThird = itemInternationalThird;
        this.itemRecoOrLastBuyCountry = itemRecoOrLastBuyCountry;
        this.relativeLayout2 = relativeLayout2;
        this.tvBestSellersTip = tvBestSellersTip;
        this.tvInternationalTip = tvInternationalTip;
        this.tvRecommendationOrLastBuyTip = tvRecommendationOrLastBuyTip;
        this.tvTip = tvTip;
        this.tvTitle = tvTitle;
        this.viewBack = viewBack;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment; the new root then has no
     * LayoutParams from a parent until the caller adds it somewhere.
     */
    @NonNull
    public static PhoneNumberCountryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhoneNumberCountryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching, so parent serves only to build matching
        // LayoutParams and inflate returns the new root rather than parent, which is what bind
        // needs.
        View root = inflater.inflate(R.layout.activity_phone_number_country_list, parent, false);
        // Precondition: parent must be non-null whenever attachToParent is true, since addView is
        // called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing child is reported only once the root is already
        // inside parent.
        return bind(root);
    }

    @NonNull
    public static PhoneNumberCountryListBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error below.
        int id;
        missingId:
        {
            // For example, if apply_private_phone_help is present but
            // container_of_best_sellers_numbers is absent, id is left at that second id and no
            // later view, including the seven rows, is searched.
            id = R.id.apply_private_phone_help;
            LinearLayout applyPrivatePhoneHelp = ViewBindings.findChildViewById(rootView, id);
            if (applyPrivatePhoneHelp == null) {
                break missingId;
            }

            id = R.id.container_of_best_sellers_numbers;
            LinearLayout containerOfBestSellersNumbers = ViewBindings.findChildViewById(rootView, id);
            if (containerOfBestSellersNumbers == null) {
                break missingId;
            }

            id = R.id.container_of_international_numbers;
            LinearLayout containerOfInternationalNumbers = ViewBindings.findChildViewById(rootView, id);
            if (containerOfInternationalNumbers == null) {
                break missingId;
            }

            // The content view must sit below the root, because an id on the root itself is not
            // found by this lookup.
            id = R.id.content;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.fr_first_container;
            ConstraintLayout frFirstContainer = ViewBindings.findChildViewById(rootView, id);
            if (frFirstContainer == null) {
                break missingId;
            }

            id = R.id.icon_help;
            ImageView iconHelp = ViewBindings.findChildViewById(rootView, id);
            if (iconHelp == null) {
                break missingId;
            }

            // The row is found as a plain View and handed to CountrySelectItemBinding.bind, which
            // binds the row's own children; an exception from that call propagates as is and
            // bypasses the throw at the end.
            id = R.id.item_best_sellers_first;
            View itemBestSellersFirst = ViewBindings.findChildViewById(rootView, id);
            if (itemBestSellersFirst == null) {
                break missingId;
            }
            // Each row is bound right after its lookup, so a failing row stops the process before
            // any later id is searched.
            CountrySelectItemBinding binditemBestSellersFirst = CountrySelectItemBinding.bind(itemBestSellersFirst);

            id = R.id.item_best_sellers_second;
            View itemBestSellersSecond = ViewBindings.findChildViewById(rootView, id);
            if (itemBestSellersSecond == null) {
                break missingId;
            }
            CountrySelectItemBinding binditemBestSellersSecond = CountrySelectItemBinding.bind(itemBestSellersSecond);

            id = R.id.item_best_sellers_third;
            View itemBestSellersThird = ViewBindings.findChildViewById(rootView, id);
            if (itemBestSellersThird == null) {
                break missingId;
            }
            CountrySelectItemBinding binditemBestSellersThird = CountrySelectItemBinding.bind(itemBestSellersThird);

            // The international rows follow the same find-then-bind pattern; by this point the
            // three best-seller rows are already bound.
            id = R.id.item_international_first;
            View itemInternationalFirst = ViewBindings.findChildViewById(rootView, id);
            if (itemInternationalFirst == null) {
                break missingId;
            }
            CountrySelectItemBinding binditemInternationalFirst = CountrySelectItemBinding.bind(itemInternationalFirst);

            id = R.id.item_international_second;
            View itemInternationalSecond = ViewBindings.findChildViewById(rootView, id);
            if (itemInternationalSecond == null) {
                break missingId;
            }
            CountrySelectItemBinding binditemInternationalSecond = CountrySelectItemBinding.bind(itemInternationalSecond);

            id = R.id.item_international_third;
            View itemInternationalThird = ViewBindings.findChildViewById(rootView, id);
            if (itemInternationalThird == null) {
                break missingId;
            }
            CountrySelectItemBinding binditemInternationalThird = CountrySelectItemBinding.bind(itemInternationalThird);

            // itemRecoOrLastBuyCountry is bound the same way and is the last of the seven rows.
            id = R.id.item_reco_or_last_buy_country;
            View itemRecoOrLastBuyCountry = ViewBindings.findChildViewById(rootView, id);
            if (itemRecoOrLastBuyCountry == null) {
                break missingId;
            }
            CountrySelectItemBinding binditemRecoOrLastBuyCountry = CountrySelectItemBinding.bind(itemRecoOrLastBuyCountry);

            id = R.id.relativeLayout2;
            RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout2 == null) {
                break missingId;
            }

            // The five texts need no nested binding; each is typed as TextView, so a view of an
            // unrelated class under one of these ids fails with ClassCastException rather than
            // returning null.
            id = R.id.tv_best_sellers_tip;
            TextView tvBestSellersTip = ViewBindings.findChildViewById(rootView, id);
            if (tvBestSellersTip == null) {
                break missingId;
            }

            id = R.id.tv_international_tip;
            TextView tvInternationalTip = ViewBindings.findChildViewById(rootView, id);
            if (tvInternationalTip == null) {
                break missingId;
            }

            id = R.id.tv_recommendation_or_last_buy_tip;
            TextView tvRecommendationOrLastBuyTip = ViewBindings.findChildViewById(rootView, id);
            if (tvRecommendationOrLastBuyTip == null) {
                break missingId;
            }

            id = R.id.tv_tip;
            TextView tvTip = ViewBindings.findChildViewById(rootView, id);
            if (tvTip == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The back bar is found as a plain View and wrapped by BackBarBinding.bind, which
            // casts it to LinearLayout, so a back bar of another type throws from there.
            id = R.id.view_back;
            View viewBack = ViewBindings.findChildViewById(rootView, id);
            if (viewBack == null) {
                break missingId;
            }
            BackBarBinding binviewBack = BackBarBinding.bind(viewBack);

            // All twenty lookups and eight nested binds have succeeded here; a root that is not a
            // ConstraintLayout makes this final cast throw ClassCastException.
            return new PhoneNumberCountryListBinding((ConstraintLayout) rootView, applyPrivatePhoneHelp,
                    containerOfBestSellersNumbers, containerOfInternationalNumbers, content,
                    frFirstContainer, iconHelp, binditemBestSellersFirst, binditemBestSellersSecond,
                    binditemBestSellersThird, binditemInternationalFirst, binditemInternationalSecond,
                    binditemInternationalThird, binditemRecoOrLastBuyCountry, relativeLayout2, tvBestSellersTip,
                    tvInternationalTip, tvRecommendationOrLastBuyTip, tvTip, tvTitle, binviewBack);
        }
        // Reached only through a break; getResourceName resolves the id from the last attempted
        // lookup into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
