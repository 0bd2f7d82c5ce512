package emoji;

import android.text.SpannableString;

/** Taps on the emoji panel: an emoji (its text with its image span) or the delete key. */
public interface EmojiClickListener {
    void onEmojiClick(SpannableString emoji);

    void onDeleteClick();
}
