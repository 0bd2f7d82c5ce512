package event;

/**
 * Posted when the point grade or point summary was updated.
 */
public class PointUpdatedEvent {
}
