/*
 * Declares an empty abstract class that serves as the parameter type of
 * PrivatePhoneNumberAdapter.ViewHolder's one-argument constructor.
 */
package me.core.app.im.adapter;

public abstract class PrivatePhoneNumberAdapterAccess {}
