/*
 * Walkthrough page that explains making a call. Its button asks the main screen by broadcast to
 * switch layout, then closes the walkthrough. onCreateView inflates rootView, and initViews sets
 * the description and wires the button to onClick.
 */
package me.core.app.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;

public class FirstClickUseElraniaMakeACallFragment extends Fragment implements View.OnClickListener {
    public View rootView;

    public static FirstClickUseElraniaMakeACallFragment newInstance() {
        FirstClickUseElraniaMakeACallFragment fragment = new FirstClickUseElraniaMakeACallFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_makeacall, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        TextView contentText = (TextView) rootView.findViewById(R.id.descript_text);
        // Newlines are replaced with br tags before Html.fromHtml, which would otherwise collapse
        // them.
        String originalText = getString(R.string.how_to_use_elrania_navigate1_content_text1).replaceAll("\n", "<br>");
        contentText.setText(Html.fromHtml(originalText));
        Button button = (Button) rootView.findViewById(R.id.make_a_call_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.make_a_call_button) {
            // The broadcast carries a layout index of 2 and a flag marking that it came from this
            // walkthrough; the receiver of SWITCH_LAYOUT_OF_MAIN_UI decides what both mean.
            Intent intent = new Intent(BroadcastAction.SWITCH_LAYOUT_OF_MAIN_UI);
            intent.putExtra("layout_index", 2);
            intent.putExtra("from_how_to_use_navigation", true);
            // The shared call-finished flag is cleared before the broadcast goes out, so anything
            // reacting to the broadcast reads the reset value.
            DtAppInfo.getInstance().setCallFinished(false);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }
    }
}
