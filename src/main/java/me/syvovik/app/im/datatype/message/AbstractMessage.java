package me.syvovik.app.im.datatype.message;

import java.io.Serializable;

/**
 * Common base that the message Gson adapters (de)serialise by concrete class.
 */
public abstract class AbstractMessage implements Serializable {
}
