/*
 * Second introduction page for calls: it shows two HTML-formatted tips from string resources and
 * closes the host activity when its button is tapped.
 */
package me.core.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import me.elrania.app.im.core.R;

public class SecondIntroduceCallFragment extends Fragment implements View.OnClickListener{
    public View rootView;
    public TextView tipTop;
    public TextView tipBottom;
    public Button button;

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.button){
            // Finishes the whole host activity, not just this page.
            this.getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_introduce_call_second,container,false);
        tipTop = this.rootView.findViewById(R.id.tip_top);
        tipBottom = this.rootView.findViewById(R.id.tip_bottom);
        button = this.rootView.findViewById(R.id.button);
        button.setOnClickListener(this);

        String top = this.getResources().getString(R.string.introduce_second_call_tip_top);
        // Html.fromHtml treats raw newlines as whitespace, so each one becomes a <br> tag to keep
        // the resource's line breaks. The same is done for the bottom tip below.
        top = top.replaceAll("\n","<br>");
        tipTop.setText(Html.fromHtml(top));
        String bottom = this.getResources().getString(R.string.introduce_second_call_tip_bottom);
        bottom = bottom.replaceAll("\n","<br>");
        tipBottom.setText(Html.fromHtml(bottom));
        return rootView;
    }
}
