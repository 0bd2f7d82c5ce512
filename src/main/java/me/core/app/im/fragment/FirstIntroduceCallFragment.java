/*
 * Static intro page for calling: it inflates its layout, shows the intro text as HTML, and keeps
 * the root view and text view in public fields.
 */
package me.core.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.elrania.app.im.core.R;

public class FirstIntroduceCallFragment extends Fragment {
    public View rootView;

    public TextView contentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_introduce_call_first,
                container, false);

        contentText = (TextView) rootView.findViewById(R.id.tv_first_content);
        // The string's newlines are replaced with br tags so the line breaks survive
        // Html.fromHtml.
        String originalText =
                getString(R.string.introduce_first_call_content).replaceAll("\n", "<br>");
        contentText.setText(Html.fromHtml(originalText));

        return rootView;
    }


}
