/*
 * Walkthrough page that explains getting a phone number and sends the user to the country list for
 * buying one. onCreateView inflates the layout into rootView, and initViews fills in the
 * description and wires the bottom button to onClick. onClick starts the country list and then
 * finishes the host activity.
 */
package me.core.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.core.app.im.phonenumber.buy.CountryListOfPhoneNumberActivity;
import me.elrania.app.im.core.R;

public class FirstClickUseElraniaGetNumberFragment extends Fragment implements View.OnClickListener {
    public View rootView;

    public static FirstClickUseElraniaGetNumberFragment newInstance() {
        FirstClickUseElraniaGetNumberFragment fragment = new FirstClickUseElraniaGetNumberFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_phone_number, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        TextView contentText = (TextView) rootView.findViewById(R.id.getphonenumber_textview);
        // Newlines become br tags so that Html.fromHtml keeps the line breaks from the resource.
        String originalText = getString(R.string.how_to_use_elrania_navigate2_content_text1).replaceAll("\n", "<br>");
        contentText.setText(Html.fromHtml(originalText));
        Button button = (Button) rootView.findViewById(R.id.bottom_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_button) {
            CountryListOfPhoneNumberActivity.start(getActivity());
            // Finishing after the start takes the walkthrough off the back stack, so pressing back
            // does not return to it.
            getActivity().finish();
        }
    }
}
