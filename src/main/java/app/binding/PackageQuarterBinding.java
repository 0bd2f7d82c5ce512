/*
 * Binds an already inflated quarterly-package layout whose root is a `LinearLayout`: a price
 * button, a `LinearLayout` container and three text views. `bind` looks up the five children in
 * order and builds the binding only if all are present. Otherwise it throws, naming the first
 * missing one. No `inflate` method exists, so callers supply the inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PackageQuarterBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final Button btnQuarterPricePerMonth;
    @NonNull
    public final LinearLayout llQuarterPricePerMonthBillQuarterly;
    @NonNull
    public final TextView tvLabelBillQuarterly;

    @NonNull
    public final TextView tvPackageQuarterDiscount;

    @NonNull
    public final TextView tvQuarterPricePerMonthBillQuarterly;
    /**
     * Stores views without checking them; `bind` is the validating entry point.
     */
    public PackageQuarterBinding(@NonNull LinearLayout rootView, @NonNull Button btnQuarterPricePerMonth,
            @NonNull LinearLayout llQuarterPricePerMonthBillQuarterly, @NonNull TextView tvLabelBillQuarterly,
            @NonNull TextView tvPackageQuarterDiscount, @NonNull TextView tvQuarterPricePerMonthBillQuarterly) {
        this.rootView = rootView;
        this.btnQuarterPricePerMonth = btnQuarterPricePerMonth;
        this.llQuarterPricePerMonthBillQuarterly = llQuarterPricePerMonthBillQuarterly;
        this.tvLabelBillQuarterly = tvLabelBillQuarterly;
        this.tvPackageQuarterDiscount = tvPackageQuarterDiscount;
        this.tvQuarterPricePerMonthBillQuarterly = tvQuarterPricePerMonthBillQuarterly;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
    @NonNull

    public static PackageQuarterBinding bind(@NonNull View rootView) {
        // `id` tracks the current lookup. If the button and container are found but
        // `tv_label_bill_quarterly` is not, the error names `tv_label_bill_quarterly`.
        int id;
        id = R.id.btn_quarter_price_per_month;
        // The explicit cast matches the declared type; a non-`Button` view with this id throws
        // `ClassCastException` here.
        Button btnQuarterPricePerMonth = (Button) ViewBindings.findChildViewById(rootView, id);
        if (btnQuarterPricePerMonth != null) {
            id = R.id.ll_quarter_price_per_month_bill_quarterly;
            LinearLayout llQuarterPricePerMonthBillQuarterly = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llQuarterPricePerMonthBillQuarterly != null) {
                id = R.id.tv_label_bill_quarterly;
                TextView tvLabelBillQuarterly = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (tvLabelBillQuarterly != null) {
                    id = R.id.tv_package_quarter_discount;
                    TextView tvPackageQuarterDiscount = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (tvPackageQuarterDiscount != null) {
                        id = R.id.tv_quarter_price_per_month_bill_quarterly;
                        TextView tvQuarterPricePerMonthBillQuarterly = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (tvQuarterPricePerMonthBillQuarterly != null) {
                            // Casts the root; a root that is not a `LinearLayout` throws
                            // `ClassCastException`.
                            return new PackageQuarterBinding((LinearLayout) rootView, btnQuarterPricePerMonth,
                                    llQuarterPricePerMonthBillQuarterly, tvLabelBillQuarterly, tvPackageQuarterDiscount,
                                    tvQuarterPricePerMonthBillQuarterly);
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup; the numeric id becomes a readable resource name in
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
