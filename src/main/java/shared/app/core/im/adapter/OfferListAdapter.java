package shared.app.core.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.adapter.SuperOfferWallAdapter;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;

/**
 * The super offer wall list: SuperOfferWallAdapter fed through setListData. The restarted flag
 * says the wall came back from an offer (set in onRestart, cleared in onStart); new data arriving
 * then keeps the list where the user left it instead of jumping back to the top.
 */
public class OfferListAdapter extends SuperOfferWallAdapter {
    private boolean restarted = false;

    public OfferListAdapter(Activity activity, ListView listView) {
        super(activity, listView, new ArrayList<DTSuperOfferWallObject>());
    }

    /** Shows a copy of the list; null shows nothing. */
    public void setListData(List list) {
        ArrayList<DTSuperOfferWallObject> copy = new ArrayList<DTSuperOfferWallObject>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof DTSuperOfferWallObject) {
                    copy.add((DTSuperOfferWallObject) o);
                }
            }
        }
        int first = -1;
        int top = 0;
        if (restarted && listView != null && listView.getChildCount() > 0) {
            first = listView.getFirstVisiblePosition();
            top = listView.getChildAt(0).getTop();
        }
        updateOffers(copy);
        notifyDataSetChanged();
        if (first >= 0) {
            listView.setSelectionFromTop(first, top);
        }
    }

    public void setRestarted(boolean restarted) {
        this.restarted = restarted;
    }

    public boolean isRestarted() {
        return restarted;
    }
}
