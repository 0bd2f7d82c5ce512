/*
 * A LinearLayout that inflates the password-login layout into itself. It exposes the password
 * field, login button and forgot-password text as public fields so the owning screen can wire them
 * up.
 */
package app.telbezo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public class PasswordLoginView extends LinearLayout implements View.OnClickListener {

    public EditText passwordEdit;
    public Button loginButton;
    public TextView forgetPasswordView;

    public PasswordLoginView(Context context) {
        super(context);

        // Inflating with this as the root attaches the layout's children here. This must happen
        // before initViews, or findViewById would not find them.
        LayoutInflater.from(context).inflate(R.layout.activity_password_login, this);

        initViews();
    }

    private void initViews() {
        passwordEdit = (EditText)findViewById(R.id.password_login_edit);

        loginButton = (Button) findViewById(R.id.password_login_btn);

        forgetPasswordView = (TextView)findViewById(R.id.password_login_forgetpassword);
    }

    @Override
    public void onClick(View v) {
    }

}
