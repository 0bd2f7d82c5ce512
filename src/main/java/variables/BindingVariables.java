package variables;

/** Ids of the data binding variables. */
public final class BindingVariables {
    public static final int activity = 1;
    public static final int adInstanceConfiguration = 2;
    public static final int callback = 3;
    public static final int startLoad = 4;
}
