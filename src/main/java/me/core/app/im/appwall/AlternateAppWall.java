package me.core.app.im.appwall;

public class AlternateAppWall  {}
