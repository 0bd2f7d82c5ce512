package refresh;

/** Pull-to-refresh callbacks. */
public class RefreshBase {
    public interface OnRefreshListener {
        /** The user pulled past the edge; call onRefreshComplete when done. */
        void onRefresh();
    }
}
