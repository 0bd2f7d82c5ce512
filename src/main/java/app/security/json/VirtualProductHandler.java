/*
 * Exposes a static handler that accepts a DTVirtualProduct and takes no action on it.
 */
package app.security.json;

import me.syvovik.app.im.datatype.DTVirtualProduct;

public abstract class VirtualProductHandler {

    public static void handleVirtualProduct(DTVirtualProduct virtualProduct) {
    }

}
