/*
 * Shows a three-step progress header made of three labels and three icons, with at most one step
 * highlighted. currentStep comes from the current_step XML attribute, defaulting to 1, and is read
 * before inflation. initView first clears every label and hides every icon, then selects the label
 * and shows the icon of the matching step. Assigning currentStep later does not change the
 * display; only initView applies it.
 */
package me.core.app.im.view.portouthead;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class PortoutStepLayout extends FrameLayout {

    public TextView stepOneText;

    public ImageView stepOneIcon;

    public TextView stepTwoText;

    public ImageView stepTwoIcon;

    public TextView stepThreeText;

    public ImageView stepThreeIcon;

    /**
     * Meaningful values are 1 to 3. Any other value leaves every step plain, because initView
     * matches only those three.
     */
    public int currentStep = 1;

    /**
     * Logs the step under the tag PortoutHeadLayout each time it is read.
     */
    public int getCurrentStep() {
        TZLog.i("PortoutHeadLayout", "current port out step: " + currentStep);
        return currentStep;
    }

    public PortoutStepLayout(@NonNull Context context) {
        this(context, null);
    }

    public PortoutStepLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortoutStepLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PortoutStepView);
        currentStep = a.getInt(R.styleable.PortoutStepView_current_step, 1);
        a.recycle();
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.portout_step, this);
        stepOneText = this.findViewById(R.id.tv_step_one);
        stepOneIcon = this.findViewById(R.id.iv_step_one);

        stepTwoText = this.findViewById(R.id.tv_step_two);
        stepTwoIcon = this.findViewById(R.id.iv_step_two);

        stepThreeText = this.findViewById(R.id.tv_step_three);
        stepThreeIcon = this.findViewById(R.id.iv_step_three);

        // Clearing every step first means that only the chosen step, or none for an out-of-range
        // value, ends up selected.
        stepOneText.setSelected(false);
        stepTwoText.setSelected(false);
        stepThreeText.setSelected(false);

        // INVISIBLE rather than GONE keeps each icon's space, so the labels do not shift when the
        // highlighted step changes.
        stepOneIcon.setVisibility(INVISIBLE);
        stepTwoIcon.setVisibility(INVISIBLE);
        stepThreeIcon.setVisibility(INVISIBLE);

        // Example: current_step of 2 in XML selects tv_step_two and shows iv_step_two, and steps
        // one and three stay plain.
        if (currentStep == 1) {
            stepOneText.setSelected(true);
            stepOneIcon.setVisibility(VISIBLE);
        } else if (currentStep == 2) {
            stepTwoText.setSelected(true);
            stepTwoIcon.setVisibility(VISIBLE);
        } else if (currentStep == 3) {
            stepThreeText.setSelected(true);
            stepThreeIcon.setVisibility(VISIBLE);
        }
    }
}
