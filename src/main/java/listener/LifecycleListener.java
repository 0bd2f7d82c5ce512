package listener;

/** Life cycle callbacks of the activity a listener was added to. */
public interface LifecycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
