package me.core.app.im.entity;

/**
 * Percent thresholds choosing which offer wall the special offer opens (Fyber, Tapjoy,
 * Supersonic).
 */
public class SpecialOfferSetting {
    public int showFyber;
    public int showTapjoy;
    public int showSupersonic;

    public int getShowFyber() { return showFyber; }

    public int getShowTapjoy() { return showTapjoy; }

    public int getShowSupersonic() { return showSupersonic; }
}
