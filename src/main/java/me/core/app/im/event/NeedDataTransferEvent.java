package me.core.app.im.event;

/**
 * Posted when the upgrade info asks for a data transfer.
 */
public class NeedDataTransferEvent {
}
