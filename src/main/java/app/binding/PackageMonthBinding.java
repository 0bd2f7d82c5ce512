/*
 * Binds an already inflated subscription-package layout for monthly and quarterly offers. The root
 * is a `LinearLayout` holding a confirm button, a `LinearLayout` and a `FrameLayout` for the two
 * offers, and eight text views. There is no `inflate` method, so callers inflate the layout
 * themselves and pass its root to `bind`. `bind` checks all eleven children in sequence and
 * returns a binding only when every one is present; otherwise it throws naming the first missing
 * id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PackageMonthBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;
    /**
     * Must be a `Button` in the layout: the generic lookup result is cast to the assigned type, so
     * a different widget class throws `ClassCastException`.
     */
    @NonNull
    public final Button btnMonthConfirm;
    /**
     * Typed as a `LinearLayout`, unlike the quarterly container below, which is a `FrameLayout`;
     * changing either container's type in the XML requires changing its type here too.
     */
    @NonNull
    public final LinearLayout layoutPackageMonthMonthly;

    /**
     * Must be a `FrameLayout`, for the same cast reason as the monthly container.
     */
    @NonNull
    public final FrameLayout layoutPackageMonthQuarterly;
    @NonNull
    public final TextView tvMonthPricePerMonth;

    @NonNull
    public final TextView tvMonthPricePerQuarter;

    @NonNull
    public final TextView tvMonthRecommendMonth;

    @NonNull
    public final TextView tvMonthRecommendSep;

    /**
     * This and the next six fields are plain `TextView`s, so only their ids, not their appearance,
     * are checked by `bind`.
     */
    @NonNull
    public final TextView tvPackageMonthTriangleDown;

    @NonNull
    public final TextView tvPackageSeasonTriangleDown;

    @NonNull
    public final TextView tvSeasonRecommendSeason;
    @NonNull
    public final TextView tvSeasonRecommendSep;

    /**
     * Stores the views without validation; callers outside `bind` must pass non-null views of
     * these exact types themselves.
     */
    public PackageMonthBinding(@NonNull LinearLayout rootView, @NonNull Button btnMonthConfirm,
                                @NonNull LinearLayout layoutPackageMonthMonthly, @NonNull FrameLayout layoutPackageMonthQuarterly,
                                @NonNull TextView tvMonthPricePerMonth, @NonNull TextView tvMonthPricePerQuarter, @NonNull TextView tvMonthRecommendMonth, @NonNull TextView tvMonthRecommendSep,
                                @NonNull TextView tvPackageMonthTriangleDown, @NonNull TextView tvPackageSeasonTriangleDown, @NonNull TextView tvSeasonRecommendSeason, @NonNull TextView tvSeasonRecommendSep) {
        this.rootView = rootView;
        this.btnMonthConfirm = btnMonthConfirm;
        this.layoutPackageMonthMonthly = layoutPackageMonthMonthly;
        this.layoutPackageMonthQuarterly = layoutPackageMonthQuarterly;
        this.tvMonthPricePerMonth = tvMonthPricePerMonth;
        this.tvMonthPricePerQuarter = tvMonthPricePerQuarter;
        this.tvMonthRecommendMonth = tvMonthRecommendMonth;
        this.tvMonthRecommendSep = tvMonthRecommendSep;
        this.tvPackageMonthTriangleDown = tvPackageMonthTriangleDown;
        this.tvPackageSeasonTriangleDown = tvPackageSeasonTriangleDown;
        this.tvSeasonRecommendSeason = tvSeasonRecommendSeason;
        this.tvSeasonRecommendSep = tvSeasonRecommendSep;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The root must be a `LinearLayout`, since the final step casts it.
     */
    @NonNull

    public static PackageMonthBinding bind(@NonNull View rootView) {
        
        // `id` is updated before each lookup and left at the failing one. For example, if the
        // first six children exist but `tv_month_recommend_sep` does not, the loop stops there and
        // the message names that id, even if later views are also missing.
        int id;
        id = R.id.btn_month_confirm;
        Button btnMonthConfirm = ViewBindings.findChildViewById(rootView, id);
        if (btnMonthConfirm != null) {
            id = R.id.layout_package_month_monthly;
            LinearLayout layoutPackageMonthMonthly = ViewBindings.findChildViewById(rootView, id);
            if (layoutPackageMonthMonthly != null) {
                id = R.id.layout_package_month_quarterly;
                // The result is cast to `FrameLayout` at this assignment; a view of another type
                // with this id throws here rather than returning null.
                FrameLayout layoutPackageMonthQuarterly = ViewBindings.findChildViewById(rootView, id);
                if (layoutPackageMonthQuarterly != null) {
                    id = R.id.tv_month_price_per_month;
                    TextView tvMonthPricePerMonth = ViewBindings.findChildViewById(rootView, id);
                    if (tvMonthPricePerMonth != null) {
                        id = R.id.tv_month_price_per_quarter;
                        TextView tvMonthPricePerQuarter = ViewBindings.findChildViewById(rootView, id);
                        if (tvMonthPricePerQuarter != null) {
                            id = R.id.tv_month_recommend_month;
                            TextView tvMonthRecommendMonth = ViewBindings.findChildViewById(rootView, id);
                            if (tvMonthRecommendMonth != null) {
                                id = R.id.tv_month_recommend_sep;
                                TextView tvMonthRecommendSep = ViewBindings.findChildViewById(rootView, id);
                                if (tvMonthRecommendSep != null) {
                                    id = R.id.tv_package_month_triangle_down;
                                    TextView tvPackageMonthTriangleDown = ViewBindings.findChildViewById(rootView, id);
                                    if (tvPackageMonthTriangleDown != null) {
                                        id = R.id.tv_package_season_triangle_down;
                                        TextView tvPackageSeasonTriangleDown = ViewBindings.findChildViewById(rootView, id);
                                        if (tvPackageSeasonTriangleDown != null) {
                                            id = R.id.tv_season_recommend_season;
                                            TextView tvSeasonRecommendSeason = ViewBindings.findChildViewById(rootView, id);
                                            if (tvSeasonRecommendSeason != null) {
                                                id = R.id.tv_season_recommend_sep;
                                                TextView tvSeasonRecommendSep = ViewBindings.findChildViewById(rootView, id);
                                                // The eleventh and last check: only when all eleven
                                                // lookups succeed does control reach the
                                                // constructor.
                                                if (tvSeasonRecommendSep != null) {
                                                    return new PackageMonthBinding((LinearLayout) rootView,
                                                            btnMonthConfirm, layoutPackageMonthMonthly, layoutPackageMonthQuarterly,
                                                            tvMonthPricePerMonth, tvMonthPricePerQuarter, tvMonthRecommendMonth, tvMonthRecommendSep,
                                                            tvPackageMonthTriangleDown, tvPackageSeasonTriangleDown, tvSeasonRecommendSeason, tvSeasonRecommendSep);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only from a failed check, with `id` set to the missing view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
