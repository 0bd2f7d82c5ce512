/*
 * Calls createView on whatever AdViewProducer is passed in and returns its result.
 */
package app.ad.view;

import android.content.Context;
import android.view.View;

public class AdViewInvoker {

    public View createView(AdViewProducer producer, Context context) {
        return producer.createView(context);
    }

}
