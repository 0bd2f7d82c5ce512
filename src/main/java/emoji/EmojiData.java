package emoji;

/**
 * The emoji set: the drawable of each emoji and the text it is written as (at least four
 * characters). The app's resources hold no emoji images, so the set is empty.
 */
public class EmojiData {
    public static final int[] ids = new int[0];
    public static final String[] texts = new String[0];
}
