package app.lottery;

/**
 * Posted when the lottery setting config was parsed.
 */
public class ConfigChangedEvent {
}
