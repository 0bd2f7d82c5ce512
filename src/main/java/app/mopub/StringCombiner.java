/*
 * Forwards both strings unchanged to ListDialogUtil.combine and returns its result.
 */
package app.mopub;

public abstract class StringCombiner {

    public static String combineStrings(final String str1, final String str2) {
        return ListDialogUtil.combine(str1, str2);
    }
}
