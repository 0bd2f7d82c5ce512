/*
 * Holds typed references to seventeen views under a ConstraintLayout root: one Button, four
 * ConstraintLayout containers, one plain View, three ImageViews and eight TextViews. Callers pass
 * an already inflated view tree to bind. bind looks up each child id in a fixed order, stops at
 * the first one that is absent and throws naming it. Otherwise it casts the root and fills the
 * final fields through the constructor. Once built, the holder never changes, and getRoot returns
 * the same root object that bind received.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DisplayFiveTrialBinding implements ViewBinding {
    /**
     * bind casts the view it receives to ConstraintLayout only after all seventeen lookups
     * succeed. A root of any other type therefore fails with ClassCastException at that point, not
     * with the missing-id message.
     */
    @NonNull
    public final ConstraintLayout rootView;
    
    @NonNull
    public final android.widget.Button btnContinue;
    @NonNull
    public final android.widget.ImageView ivEnableFt;
    @NonNull
    public final android.widget.ImageView ivFirstSelect;
    @NonNull
    public final android.widget.ImageView ivSecondSelect;
    /**
     * Typed as plain View, so only View methods are available on it. bind also looks it up as
     * View, so a view of any class carrying the guide_line id satisfies it.
     */
    @NonNull
    public final android.view.View guideLine;
    /**
     * Each of the four container fields is a ConstraintLayout, and bind assigns each lookup to
     * that type. A view with the right id but another class fails with ClassCastException during
     * bind.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clContainer;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clDisplayFiveEnableFt;
    
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clDisplayFiveFirst;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clDisplayFiveSecond;
    @NonNull
    public final android.widget.TextView tvCancelAnytime;
    @NonNull
    public final android.widget.TextView tvEnableFt;
    @NonNull
    public final android.widget.TextView tvFirstPeriod;
    @NonNull
    public final android.widget.TextView tvFirstPrice;
    @NonNull
    public final android.widget.TextView tvNoPayment1;
    @NonNull
    public final android.widget.TextView tvNoPayment2;
    @NonNull
    public final android.widget.TextView tvSecondPeriod;
    @NonNull
    public final android.widget.TextView tvSecondPrice;

    /**
     * Parameters follow bind's lookup order, which is alphabetical by id, not the order of the
     * field declarations above. Arguments are positional, so swapping two parameters of the same
     * type, such as two TextViews, still compiles but points fields at the wrong views.
     */
    public DisplayFiveTrialBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull android.widget.Button btnContinue,
                                   @NonNull androidx.constraintlayout.widget.ConstraintLayout clContainer,
                                   @NonNull androidx.constraintlayout.widget.ConstraintLayout clDisplayFiveEnableFt,
                                   @NonNull androidx.constraintlayout.widget.ConstraintLayout clDisplayFiveFirst,
                                   @NonNull androidx.constraintlayout.widget.ConstraintLayout clDisplayFiveSecond,
                                   @NonNull android.view.View guideLine,
                                   @NonNull android.widget.ImageView ivEnableFt,
                                   @NonNull android.widget.ImageView ivFirstSelect,
                                   @NonNull android.widget.ImageView ivSecondSelect,
                                   @NonNull android.widget.TextView tvCancelAnytime,
                                   @NonNull android.widget.TextView tvEnableFt,
                                   @NonNull android.widget.TextView tvFirstPeriod,
                                   @NonNull android.widget.TextView tvFirstPrice,
                                   @NonNull android.widget.TextView tvNoPayment1,
                                   @NonNull android.widget.TextView tvNoPayment2,
                                   @NonNull android.widget.TextView tvSecondPeriod,
                                   @NonNull android.widget.TextView tvSecondPrice) {
        this.rootView = rootView;
        this.btnContinue = btnContinue;
        this.ivEnableFt = ivEnableFt;
        this.ivFirstSelect = ivFirstSelect;
        this.ivSecondSelect = ivSecondSelect;
        this.guideLine = guideLine;
        this.clContainer = clContainer;
        this.clDisplayFiveEnableFt = clDisplayFiveEnableFt;
        this.clDisplayFiveFirst = clDisplayFiveFirst;
        this.clDisplayFiveSecond = clDisplayFiveSecond;
        this.tvCancelAnytime = tvCancelAnytime;
        this.tvEnableFt = tvEnableFt;
        this.tvFirstPeriod = tvFirstPeriod;
        this.tvFirstPrice = tvFirstPrice;
        this.tvNoPayment1 = tvNoPayment1;
        this.tvNoPayment2 = tvNoPayment2;
        this.tvSecondPeriod = tvSecondPeriod;
        this.tvSecondPrice = tvSecondPrice;

    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the exact view passed to bind, now typed as ConstraintLayout, so callers can add
        // it to a parent or set it as content without another cast.
        return rootView;
    }

    /**
     * Only wraps an existing view tree and does not inflate one. The tree must contain every id
     * listed below, or construction is abandoned with an exception.
     */
    @NonNull
    public static DisplayFiveTrialBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so the error can name the missing one.
        int id;
        // Lookups run from btn_continue through tv_second_price, and a break skips all the ones
        // after it. If tv_first_price and tv_second_price are both absent, only tv_first_price is
        // named.
        missingId: {
            id = R.id.btn_continue;
            // findChildViewById searches the descendants of rootView, not rootView itself. It
            // returns null when rootView is not a ViewGroup, so in that case this first lookup
            // fails and btn_continue is the id reported.
            Button btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            // The generic lookup returns whatever type the assignment expects. A view found under
            // this id that is not a ConstraintLayout fails with ClassCastException at this line
            // instead of breaking out.
            id = R.id.cl_container;
            ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
            if (clContainer == null) {
                break missingId;
            }

            id = R.id.cl_display_five_enable_ft;
            ConstraintLayout clDisplayFiveEnableFt = ViewBindings.findChildViewById(rootView, id);
            if (clDisplayFiveEnableFt == null) {
                break missingId;
            }

            id = R.id.cl_display_five_first;
            ConstraintLayout clDisplayFiveFirst = ViewBindings.findChildViewById(rootView, id);
            if (clDisplayFiveFirst == null) {
                break missingId;
            }

            id = R.id.cl_display_five_second;
            ConstraintLayout clDisplayFiveSecond = ViewBindings.findChildViewById(rootView, id);
            if (clDisplayFiveSecond == null) {
                break missingId;
            }

            // Assigned to View, so any view class with this id passes; only its absence stops the
            // bind.
            id = R.id.guide_line;
            View guideLine = ViewBindings.findChildViewById(rootView, id);
            if (guideLine == null) {
                break missingId;
            }

            id = R.id.iv_enable_ft;
            ImageView ivEnableFt = ViewBindings.findChildViewById(rootView, id);
            if (ivEnableFt == null) {
                break missingId;
            }

            id = R.id.iv_first_select;
            ImageView ivFirstSelect = ViewBindings.findChildViewById(rootView, id);
            if (ivFirstSelect == null) {
                break missingId;
            }

            id = R.id.iv_second_select;
            ImageView ivSecondSelect = ViewBindings.findChildViewById(rootView, id);
            if (ivSecondSelect == null) {
                break missingId;
            }

            id = R.id.tv_cancel_anytime;
            TextView tvCancelAnytime = ViewBindings.findChildViewById(rootView, id);
            if (tvCancelAnytime == null) {
                break missingId;
            }

            id = R.id.tv_enable_ft;
            TextView tvEnableFt = ViewBindings.findChildViewById(rootView, id);
            if (tvEnableFt == null) {
                break missingId;
            }

            id = R.id.tv_first_period;
            TextView tvFirstPeriod = ViewBindings.findChildViewById(rootView, id);
            if (tvFirstPeriod == null) {
                break missingId;
            }

            id = R.id.tv_first_price;
            TextView tvFirstPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvFirstPrice == null) {
                break missingId;
            }

            id = R.id.tv_no_payment_1;
            TextView tvNoPayment1 = ViewBindings.findChildViewById(rootView, id);
            if (tvNoPayment1 == null) {
                break missingId;
            }

            id = R.id.tv_no_payment_2;
            TextView tvNoPayment2 = ViewBindings.findChildViewById(rootView, id);
            if (tvNoPayment2 == null) {
                break missingId;
            }

            id = R.id.tv_second_period;
            TextView tvSecondPeriod = ViewBindings.findChildViewById(rootView, id);
            if (tvSecondPeriod == null) {
                break missingId;
            }

            id = R.id.tv_second_price;
            TextView tvSecondPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvSecondPrice == null) {
                break missingId;
            }

            // Arguments are listed in constructor-parameter order, which matches the lookup order
            // above; the root cast happens here, after every child has been found.
            return new DisplayFiveTrialBinding(
                (ConstraintLayout) rootView,
                btnContinue,
                clContainer,
                clDisplayFiveEnableFt,
                clDisplayFiveFirst,
                clDisplayFiveSecond,
                guideLine,
                ivEnableFt,
                ivFirstSelect,
                ivSecondSelect,
                tvCancelAnytime,
                tvEnableFt,
                tvFirstPeriod,
                tvFirstPrice,
                tvNoPayment1,
                tvNoPayment2,
                tvSecondPeriod,
                tvSecondPrice);
        }
        // The resource name is resolved only on failure, so a successful bind never touches
        // Resources. The id here is always the last one attempted, which is the one that came back
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is thrown rather than returning null, which keeps the @NonNull
        // return type truthful for every caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
