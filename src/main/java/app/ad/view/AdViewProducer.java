/*
 * The contract for turning a held native ad into a view.
 */
package app.ad.view;

import android.content.Context;
import android.view.View;

public interface AdViewProducer {

    public View createView(Context context);

}
