package resource;

import me.elrania.app.im.core.R;

/**
 * Bundled images for share posters when no poster was downloaded. The app's resources hold one
 * invite image, which serves every poster.
 */
public class PosterDrawables {
    public static final int CHECK_IN_POSTER = R.drawable.bg_inte_topup_invite_item;
    public static final int WALLET_POSTER = R.drawable.bg_inte_topup_invite_item;
    public static final int WALLET_POSTER_ZH = R.drawable.bg_inte_topup_invite_item;
}
