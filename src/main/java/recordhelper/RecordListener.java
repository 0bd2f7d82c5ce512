package recordhelper;

/** How a hold-to-record gesture ended. */
public interface RecordListener {
    /** Released after recording this many milliseconds. */
    void onFinish(long recordTime);

    /** Released within the first second; nothing is kept. */
    void onLessThanSecond();

    /** Slid away to cancel. */
    void onCancel();
}
