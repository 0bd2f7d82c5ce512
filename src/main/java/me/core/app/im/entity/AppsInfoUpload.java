/*
 * Holds raw, untyped HashMaps of installed and uninstalled apps for upload; both start null.
 */
package me.core.app.im.entity;

import java.io.Serializable;
import java.util.HashMap;

public class AppsInfoUpload implements Serializable {

    public HashMap installList;
    public HashMap uninstallList;
}
