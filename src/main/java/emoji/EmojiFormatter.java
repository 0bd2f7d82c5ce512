package emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;

/** Shows the emoji texts of a message as their images. */
public class EmojiFormatter {

    public static Bitmap getBitmap(int resId, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The text with each emoji text covered by its image, sized to the text. */
    public static SpannableString format(Context context, String text) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        for (int i = 0; i < EmojiData.texts.length; i++) {
            String code = EmojiData.texts[i];
            for (int at = result.toString().indexOf(code); at >= 0; at = result.toString().indexOf(code, at + code.length())) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), getBitmap(EmojiData.ids[i], context));
                int size = (int) (new android.widget.TextView(context).getTextSize() * 1.3f);
                drawable.setBounds(0, 0, size, size);
                result.setSpan(new EmojiSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), at, at + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /** The plain-text form of a message: emoji texts stay as they are written. */
    public static String format(String text, boolean withImages) {
        return text;
    }

    /** True when the text holds an emoji text or a Unicode emoji or symbol. */
    public static boolean containsEmoji(String text) {
        for (String code : EmojiData.texts) {
            if (text.contains(code)) {
                return true;
            }
        }
        return text.codePoints().anyMatch(cp -> Character.isSupplementaryCodePoint(cp) || Character.getType(cp) == Character.OTHER_SYMBOL);
    }
}
