package me.core.app.im.entity;

import java.util.ArrayList;

/**
 * The impression upload body: a list of ImpressionEntity.
 */
public class ImpressionArrayEntity {
    public ArrayList<ImpressionEntity> info;
}
