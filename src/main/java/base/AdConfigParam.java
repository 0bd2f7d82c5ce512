package base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A view item built from its own layout: it reads its attributes, inflates getLayoutRes into
 * itself, then finds its views in initView. Subclass field initializers run after this
 * constructor, so fields set in initAttrs or initView must not have initializers.
 */
public abstract class AdConfigParam extends FrameLayout {
    public Context context;

    public AdConfigParam(Context context) {
        this(context, null);
    }

    public AdConfigParam(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(attrs);
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        initView();
    }

    public abstract int getLayoutRes();

    public abstract void initAttrs(AttributeSet attrs);

    public abstract void initView();
}
