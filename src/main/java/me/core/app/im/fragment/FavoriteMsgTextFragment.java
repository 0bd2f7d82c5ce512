/*
 * Shows a saved text message in the fragment's TextView, taking the text from the "content"
 * argument and rendering emoji as spans.
 */
package me.core.app.im.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.elrania.app.im.core.R;

import emoji.EmojiFormatter;

public class FavoriteMsgTextFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_message_text, container, false);

        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        String content = getArguments().getString("content");
        SpannableString emotionContent = EmojiFormatter.format(getActivity(), content);
        // When the formatter returns null, the raw string is shown instead, so the text still
        // appears without emoji spans.
        if (emotionContent != null) {
            tvContent.setText(emotionContent);
        } else {
            tvContent.setText(content);
        }

        return rootView;
    }
}
