package me.core.app.im.manager;

// Intentionally empty.
public abstract class EmptyManagerBaseA {
}
