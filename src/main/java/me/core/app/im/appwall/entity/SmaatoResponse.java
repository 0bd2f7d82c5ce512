/*
 * Response holder whose SNAST field nests one SmaatoAd beside beacon, status and session strings.
 */
package me.core.app.im.appwall.entity;

public class SmaatoResponse {
    public SmaatoAd SNAST;
    public String[] beacons;
    public String status;
    public String errormessage;
    public String sessionid;
    public String type;

}
