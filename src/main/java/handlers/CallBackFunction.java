package handlers;

/** Receives the answer of a bridge call. */
public interface CallBackFunction {
    void onCallBack(String data);
}
