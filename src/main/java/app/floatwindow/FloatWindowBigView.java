/*
 * Builds a dialog-style overlay by inflating float_window_big into itself, filling the title, body
 * and bottom button text, and tagging itself with the identifier "FloatWindowBigView". The close
 * icon asks FloatWindowManager to remove every window with that identifier, while the bottom
 * button runs the caller's listener.
 */
package app.floatwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public class FloatWindowBigView extends BaseFloatWindowView {
    public static int bigWindowWidth;
    public static int bigWindowHeight;

    public TextView titleView;
    public TextView textView;
    public ImageView closeButton;
    public Button bottomButton;

    public FloatWindowBigView(String title, String text, String bottomButtonText, OnClickListener clickListener) {
        super();
        LayoutInflater.from(getContext()).inflate(R.layout.float_window_big, this);
        View view = findViewById(R.id.big_window_layout);
        // These statics are shared by all instances and are overwritten with the layout's declared
        // size on each construction.
        bigWindowWidth = view.getLayoutParams().width;
        bigWindowHeight = view.getLayoutParams().height;

        titleView = findViewById(R.id.dialog_title);
        textView = findViewById(R.id.dialog_text);
        closeButton = findViewById(R.id.btn_close);
        bottomButton = findViewById(R.id.btn_bottom);

        // A null or empty title hides the title view entirely.
        if (title != null && !"".equals(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
        textView.setText(text);
        bottomButton.setText(bottomButtonText);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigView");
            }
        });
        setIdentifier("FloatWindowBigView");

        bottomButton.setOnClickListener(clickListener);
    }
}
