package me.core.app.im.util;

/**
 * Pixel sizes of chat pictures and of the small map snapshots in chats.
 */
public class GlobalForImage {
    public static final int CHAT_IMAGE_SIZE = 200;
    public static final int CHAT_IMAGE_MIN_SIZE = 120;
    public static final int MapSmallBitmapWidth = 400;
    public static final int MapSmallBitmapHeight = 240;
}
