package analytics2;

/** Event actions. */
public final class GAConstants {
    public static final String GA_ACTION_ENTERVALUE = "EnterValue";
}
