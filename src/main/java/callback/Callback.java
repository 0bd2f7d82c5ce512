package callback;

/** The "callback" variable of the ad instance status row binding. */
public interface Callback {
}
