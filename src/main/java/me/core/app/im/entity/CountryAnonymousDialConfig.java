package me.core.app.im.entity;

/**
 * Part of the app config JSON; no member of it is read yet.
 */
public class CountryAnonymousDialConfig {}
