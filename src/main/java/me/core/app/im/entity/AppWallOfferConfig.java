/*
 * App-wall offer settings: off by default, credit tiers of 8, 10 and 15, three rows of three-int
 * ad limits, an index and a minimum count.
 */
package me.core.app.im.entity;

public class AppWallOfferConfig {
    public boolean enable=false;
    public int[] credits = {8,10,15};
    public int[][] adLimit = { {27, 1, 60},{112,1,20},{124,1,20} };
    public int index=1;
    public int minCount = 5;
}
