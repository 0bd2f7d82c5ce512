/*
 * Holds the title, description and url that parseTipInfo reads from tip content.
 */
package app.tips;

public class TipInfo {
	public String title;
	public String description;
	public String url;
}
