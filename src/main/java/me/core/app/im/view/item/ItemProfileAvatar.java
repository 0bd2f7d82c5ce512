/*
 * Provides a profile row that holds only an avatar image, bound from item_profile_avatar, which
 * callers reach through getIvAvatar.
 */
package me.core.app.im.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import profilebase.ItemProfileBase;

import me.elrania.app.im.core.R;

public class ItemProfileAvatar extends ItemProfileBase {

    public ImageView avatarImage;

    public ItemProfileAvatar(@NonNull Context context) {
        super(context);
    }

    public ItemProfileAvatar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_profile_avatar;
    }

    /**
     * No XML attributes are read for this row.
     */
    @Override
    public void initAttrs(AttributeSet attrs) {

    }

    @Override
    public void initView() {
        avatarImage = findViewById(R.id.profile_set_photo_img);
    }

    /**
     * Focus changes are ignored, so this row never switches to an edit state.
     */
    @Override
    public void focusChange(boolean isFocus) {

    }
    
    public ImageView getIvAvatar() {
        return avatarImage;
    }
}
