/*
 * Declares the data-binding holder for a form with buttons, a check box, a title, address fields
 * and numbered EditTexts, plus a nested BackBarBinding for the back bar. Because it is abstract,
 * an instance comes only from a subclass, which passes every view to the constructor. The
 * ViewDataBinding base class receives the binding component, the root and the local field count.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class InputFormBinding extends ViewDataBinding {
    @NonNull
    public final Button actionCancel;

    @NonNull
    public final Button actionOk;

    @NonNull
    public final Button agreeBtn;

    @NonNull
    public final CheckBox checkBox;

    /**
     * A nested binding rather than a view; BackBarBinding.bind sets its root and contentLayout to
     * the same LinearLayout.
     */
    @NonNull
    public final BackBarBinding companySetupBack;

    @NonNull
    public final TextView companySetupTitle;

    @NonNull
    public final EditText editComAddress;

    @NonNull
    public final EditText editComAddressTwo;

    /**
     * The numbered inputs are separate fields with no array or shared accessor, so reading all of
     * them means touching each field in turn.
     */
    @NonNull
    public final EditText inputForm10;

    @NonNull
    public final EditText inputForm1th;

    @NonNull
    public final EditText inputForm2;

    @NonNull
    public final EditText inputForm3;

    @NonNull
    public final EditText inputForm4;

    @NonNull
    public final EditText inputForm5;

    @NonNull
    public final EditText inputForm6;

    @NonNull
    public final EditText inputForm7;

    @NonNull
    public final EditText inputForm8;

    public InputFormBinding(@Nullable Object _bindingComponent, @NonNull View _root,
            int _localFieldCount, @NonNull Button actionCancel, @NonNull Button actionOk,
            @NonNull Button agreeBtn, @NonNull CheckBox checkBox,
            @NonNull BackBarBinding companySetupBack, @NonNull TextView companySetupTitle,
            @NonNull EditText editComAddress, @NonNull EditText editComAddressTwo,
            @NonNull EditText inputForm10, @NonNull EditText inputForm1th,
            @NonNull EditText inputForm2, @NonNull EditText inputForm3, @NonNull EditText inputForm4,
            @NonNull EditText inputForm5, @NonNull EditText inputForm6, @NonNull EditText inputForm7,
            @NonNull EditText inputForm8) {
        // The base constructor must run first, as Java requires; _localFieldCount tells
        // ViewDataBinding how many observable local fields it tracks for this layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionCancel = actionCancel;
        this.actionOk = actionOk;
        this.agreeBtn = agreeBtn;
        this.checkBox = checkBox;
        this.companySetupBack = companySetupBack;
        this.companySetupTitle = companySetupTitle;
        this.editComAddress = editComAddress;
        this.editComAddressTwo = editComAddressTwo;
        this.inputForm10 = inputForm10;
        this.inputForm1th = inputForm1th;
        this.inputForm2 = inputForm2;
        this.inputForm3 = inputForm3;
        this.inputForm4 = inputForm4;
        this.inputForm5 = inputForm5;
        this.inputForm6 = inputForm6;
        this.inputForm7 = inputForm7;
        this.inputForm8 = inputForm8;
    }
}
