/*
 * Walkthrough page that explains earning credits, with a close button and an earn-credits button.
 * onCreateView inflates the layout into rootView, and initViews fills in the description and
 * routes both buttons to onClick. Each button starts its next screen and then finishes the host
 * activity.
 */
package me.core.app.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;

public class FirstClickUseElraniaEarnCreditsFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the layout inflated in onCreateView; it is null before that call.
     */
    public View rootView;

    /**
     * Returns a new fragment without arguments; the fragment reads none.
     */
    public static FirstClickUseElraniaEarnCreditsFragment newInstance() {
        FirstClickUseElraniaEarnCreditsFragment fragment
                = new FirstClickUseElraniaEarnCreditsFragment();
        return fragment;
    }

    public final void initViews(View rootView) {
        TextView descriptText = (TextView) rootView.findViewById(R.id.descript_text_view);
        // Newlines in the string resource are replaced with br tags, because Html.fromHtml drops
        // plain newlines.
        String originalText =
                getString(R.string.how_to_use_elrania_navigate3_content_text1).replaceAll("\n", "<br>");
        descriptText.setText(Html.fromHtml(originalText));
        ImageButton closeButon = (ImageButton) rootView.findViewById(R.id.close_button);
        closeButon.setOnClickListener(this);
        Button earnButton = (Button) rootView.findViewById(R.id.earncredits_button);
        earnButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_earn_more_credits,
                container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing the walkthrough does more than dismiss it: it opens the tips web page with its
        // title and then finishes the activity.
        if (id == R.id.close_button) {
            String startUrl = getString(R.string.how_to_use_elrania_tips_url);
            // The web view is opened from the application's base context, and the activity is
            // finished right after.
            ToolsForAll.navigateToWebView(startUrl,
                    getString(R.string.how_to_use_elrania_tips_title),
                    DTApplication.getInstance().getBaseContext());
            getActivity().finish();
        } else if (id == R.id.earncredits_button) {
            // The credits screen is started from the activity before that activity is finished, so
            // it takes the walkthrough's place.
            Intent intent = new Intent(getActivity(), GetCreditsActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }
}
