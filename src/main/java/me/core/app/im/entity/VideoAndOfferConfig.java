package me.core.app.im.entity;

import java.util.ArrayList;

/**
 * Video-and-offer test switch (1 = on for all) and the countries (ISO codes) it is on for.
 */
public class VideoAndOfferConfig {
    public int enabled;
    public ArrayList<String> ccList = new ArrayList<>();
}
