package emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** The image shown in place of an emoji's text. */
public class EmojiSpan extends ImageSpan {
    public EmojiSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
