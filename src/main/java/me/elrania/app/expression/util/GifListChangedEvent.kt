package me.elrania.app.expression.util

/** Posted on the EventBus after the favorite GIF list changed. */
class GifListChangedEvent
