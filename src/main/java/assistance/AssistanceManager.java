package assistance;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import apptype.UrlConstants;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.webactivity.creditsassistance.CreditsAssistanceWebViewActivity;
import me.core.app.im.mvp.modules.webactivity.creditsassistance.NumberAssistanceWebViewActivity;
import me.elrania.app.im.core.R;

/** The help pages for getting credits and for phone numbers, and the entries that open them. */
public class AssistanceManager {
    private static final AssistanceManager INSTANCE = new AssistanceManager();

    public static AssistanceManager getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        return activity != null ? activity : DTApplication.getInstance();
    }

    public void openAssistanceCredits() {
        Context context = context();
        CreditsAssistanceWebViewActivity.launch(context, context.getString(R.string.get_credits), UrlConstants.SERVER + "/assistance/credits");
    }

    public void openAssistanceNumber() {
        Context context = context();
        NumberAssistanceWebViewActivity.launch(context, context.getString(R.string.help), UrlConstants.SERVER + "/assistance/number");
    }

    /** Shows the entry view; tapping it opens the credits help. */
    public void showAssistance(Activity activity, View entry) {
        entry.setVisibility(View.VISIBLE);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAssistanceCredits();
            }
        });
    }

    public void showNumberAssistance(Activity activity, View entry) {
        entry.setVisibility(View.VISIBLE);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAssistanceNumber();
            }
        });
    }
}
