package app.lottery.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The content put into the lottery's loading dialog: a message and one button. */
public class LotteryDialogView {
    /** buttonVisibility is a View visibility; the button runs onClick. */
    public static View createDialogView(Context context, String message, String buttonText, int buttonVisibility,
                                        View.OnClickListener onClick) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        layout.addView(text);
        Button button = new Button(context);
        button.setText(buttonText);
        button.setVisibility(buttonVisibility);
        button.setOnClickListener(onClick);
        layout.addView(button);
        return layout;
    }
}
