package app.dialog;

/**
 * Interface with two no-argument callbacks, one for a click and one for dismissal.
 */
public interface DialogCallback2 {
    public void onClicked();

    public void onDismiss();
}
