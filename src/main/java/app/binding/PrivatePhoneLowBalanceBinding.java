/*
 * Inflates or binds the activity_private_phone_low_balance layout rooted at a LinearLayout and
 * keeps typed references to a bottom container, three texts, a button and a nested BackBarBinding
 * for the back bar. Both inflate overloads lead into bind, which checks six children in order,
 * wraps the back bar as soon as it is found, and builds the holder only when every child exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PrivatePhoneLowBalanceBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout bottom;

    /**
     * Held as a binding, not a view; BackBarBinding.bind gives it the same LinearLayout as both
     * root and contentLayout.
     */
    @NonNull
    public final BackBarBinding privateLowBack;

    @NonNull
    public final TextView privateLowBuyText;

    @NonNull
    public final Button privateLowEarnBtn;

    @NonNull
    public final TextView privateLowTip;

    @NonNull
    public final TextView tvOr;

    public PrivatePhoneLowBalanceBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout bottom,
            @NonNull BackBarBinding privateLowBack,
            @NonNull TextView privateLowBuyText,
            @NonNull Button privateLowEarnBtn,
            @NonNull TextView privateLowTip,
            @NonNull TextView tvOr) {
        this.rootView = rootView;
        this.bottom = bottom;
        this.privateLowBack = privateLowBack;
        this.privateLowBuyText = privateLowBuyText;
        this.privateLowEarnBtn = privateLowEarnBtn;
        this.privateLowTip = privateLowTip;
        this.tvOr = tvOr;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating without a parent and without attaching.
     */
    @NonNull
    public static PrivatePhoneLowBalanceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrivatePhoneLowBalanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the new LinearLayout rather than
        // parent; addView attaches it only when attachToParent is true, and parent must not be
        // null in that case.
        View root = inflater.inflate(R.layout.activity_private_phone_low_balance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivatePhoneLowBalanceBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error below.
        int id;
        missingId:
        {
            // If bottom is absent, id stays at R.id.bottom and none of the other five children are
            // searched.
            id = R.id.bottom;
            LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
            if (bottom == null) {
                break missingId;
            }

            id = R.id.private_low_back;
            View privateLowBack = ViewBindings.findChildViewById(rootView, id);
            if (privateLowBack == null) {
                break missingId;
            }
            // Bound straight after its lookup, before the texts and the button; a back bar that is
            // not a LinearLayout fails inside BackBarBinding.bind with ClassCastException.
            BackBarBinding binprivateLowBack = BackBarBinding.bind(privateLowBack);

            id = R.id.private_low_buy_text;
            TextView privateLowBuyText = ViewBindings.findChildViewById(rootView, id);
            if (privateLowBuyText == null) {
                break missingId;
            }

            id = R.id.private_low_earn_btn;
            Button privateLowEarnBtn = ViewBindings.findChildViewById(rootView, id);
            if (privateLowEarnBtn == null) {
                break missingId;
            }

            id = R.id.private_low_tip;
            TextView privateLowTip = ViewBindings.findChildViewById(rootView, id);
            if (privateLowTip == null) {
                break missingId;
            }

            id = R.id.tv_or;
            TextView tvOr = ViewBindings.findChildViewById(rootView, id);
            if (tvOr == null) {
                break missingId;
            }

            // The root cast follows all six checks, so a root of another type yields
            // ClassCastException, not the missing-view message.
            return new PrivatePhoneLowBalanceBinding((LinearLayout) rootView, bottom, binprivateLowBack,
                    privateLowBuyText, privateLowEarnBtn, privateLowTip, tvOr);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
