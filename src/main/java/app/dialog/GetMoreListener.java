package app.dialog;

/** The "get more" button of a dialog was tapped. */
public interface GetMoreListener {
    void onGetMore();
}
