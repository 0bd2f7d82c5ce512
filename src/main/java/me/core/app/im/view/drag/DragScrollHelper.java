package me.core.app.im.view.drag;

public class DragScrollHelper  {}
