/*
 * Plain DTMessage subclass with no fields of its own.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

public class DtPstnCallVoiceStatisticsReportMessage extends DTMessage {
}
