package me.core.app.im.util;

import android.content.Context;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Text helpers: highlighting parts of a text (color, size, links), joining lists, null-safe sizes
 * and random picks.
 */
public class StrUtils {
    private static final Random RANDOM = new Random();

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static String getStringFromList(List<String> list) {
        return list == null ? "" : android.text.TextUtils.join(",", list);
    }

    public static <T> T randomFromList(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(RANDOM.nextInt(list.size()));
    }

    public static File randomFileFromList(List<File> list) {
        return randomFromList(list);
    }

    /** Removes the in-app link markup (anchor tags) and keeps their text. */
    public static String clearInAppLink(String text) {
        return text == null ? null : text.replaceAll("(?i)<a\\b[^>]*>", "").replaceAll("(?i)</a>", "");
    }

    /** Applies each span to every occurrence of key in text. */
    private static void spanAll(SpannableStringBuilder text, String key, CharacterStyle... spans) {
        if (key == null || key.isEmpty()) {
            return;
        }
        String s = text.toString();
        for (int i = s.indexOf(key); i >= 0; i = s.indexOf(key, i + key.length())) {
            for (CharacterStyle span : spans) {
                text.setSpan(CharacterStyle.wrap(span), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static ForegroundColorSpan color(Context context, int colorRes) {
        return new ForegroundColorSpan(ContextCompat.getColor(context, colorRes));
    }

    /** text with key in the color colorRes. */
    public static SpannableString getSpannableString(Context context, String key, String text, int colorRes) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        spanAll(sb, key, color(context, colorRes));
        return new SpannableString(sb);
    }

    /** text with each key in the color colorRes. */
    public static SpannableString getSpannableString(Context context, String text, int colorRes, String... keys) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        for (String key : keys) {
            spanAll(sb, key, color(context, colorRes));
        }
        return new SpannableString(sb);
    }

    /** text with the spans set on key, flags as in Spanned. */
    public static SpannableString getSpannableString(String key, String text, List<ParcelableSpan> spans, int flags) {
        SpannableString ss = new SpannableString(text);
        int i = key == null ? -1 : text.indexOf(key);
        if (i >= 0) {
            for (ParcelableSpan span : spans) {
                ss.setSpan(span, i, i + key.length(), flags);
            }
        }
        return ss;
    }

    public static CharSequence getClickableSpannableString(String key, String text, List<ParcelableSpan> spans, ClickableSpan click, int flags) {
        SpannableString ss = getSpannableString(key, text, spans, flags);
        int i = key == null ? -1 : text.indexOf(key);
        if (i >= 0) {
            ss.setSpan(click, i, i + key.length(), flags);
        }
        return ss;
    }

    /** key in color and relSize times larger. */
    public static SpannableString getFormatSpannableString(Context context, String key, String text, int colorRes, float relSize) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        spanAll(sb, key, color(context, colorRes), new RelativeSizeSpan(relSize));
        return new SpannableString(sb);
    }

    public static SpannableString getPriceSpannableString(Context context, String price, String text) {
        return getSpannableString(context, price, text, android.R.color.holo_orange_dark);
    }

    public static SpannableString getInviteBonusString(Context context, String text, String first, String second) {
        return getSpannableString(context, text, android.R.color.holo_orange_dark, first, second);
    }

    public static SpannableString getCouponString(Context context, String text, String product, String number) {
        return getSpannableString(context, text, android.R.color.holo_orange_dark, product, number);
    }

    /** The amount shown larger. */
    public static SpannableString getNew3CreditString(String text, String amount) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        spanAll(sb, amount, new RelativeSizeSpan(1.5f));
        return new SpannableString(sb);
    }

    private static ClickableSpan link(final Context context, final int colorRes, final boolean underline, final View.OnClickListener click) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (click != null) {
                    click.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, colorRes));
                ds.setUnderlineText(underline);
            }
        };
    }

    /** text with key shown as a link that runs click. */
    public static SpannableStringBuilder getSpannableStringBuilder(Context context, String text, String key, int colorRes, boolean underline,
                                                                   View.OnClickListener click) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int i = key == null ? -1 : text.indexOf(key);
        if (i >= 0) {
            sb.setSpan(link(context, colorRes, underline, click), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static void setSpannableString(TextView view, SpannableStringBuilder text) {
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setSpanText(TextView view, String text, String key, int colorRes, boolean underline) {
        setSpanText(view, text, new String[]{key}, colorRes, underline, (View.OnClickListener[]) null);
    }

    public static void setSpanText(TextView view, String text, String key, int colorRes, boolean underline, View.OnClickListener click) {
        setSpanText(view, text, new String[]{key}, colorRes, underline, new View.OnClickListener[]{click});
    }

    public static void setSpanText(TextView view, String text, String[] keys, int colorRes, boolean underline) {
        setSpanText(view, text, keys, colorRes, underline, (View.OnClickListener[]) null);
    }

    public static void setSpanText(TextView view, String text, String[] keys, int colorRes, boolean underline,
                                   View.OnClickListener first, View.OnClickListener second) {
        setSpanText(view, text, keys, colorRes, underline, new View.OnClickListener[]{first, second});
    }

    /** Shows text with each keys[i] as a link in colorRes running clicks[i]. */
    public static void setSpanText(TextView view, String text, String[] keys, int colorRes, boolean underline, View.OnClickListener[] clicks) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        for (int k = 0; k < keys.length; k++) {
            int i = keys[k] == null ? -1 : text.indexOf(keys[k]);
            if (i >= 0) {
                View.OnClickListener click = clicks != null && k < clicks.length ? clicks[k] : null;
                sb.setSpan(link(view.getContext(), colorRes, underline, click), i, i + keys[k].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setSpannableString(view, sb);
    }
}
