package me.core.app.im.adapter;

/**
 * Serves as the ignored parameter type of FriendRequestAdapter.ViewHolder's constructor.
 */
public abstract class FriendRequestAdapterAccess {}
