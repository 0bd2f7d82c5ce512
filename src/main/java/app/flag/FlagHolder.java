package app.flag;

/** An event carrying one flag; the offer page posts it when its completed dialog shows. */
public class FlagHolder {
    public final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
