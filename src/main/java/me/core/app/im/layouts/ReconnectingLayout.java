/*
 * Shows a connection-status bar inside the parent view's disconnected_hint container. setState
 * lazily inflates one view for the disconnected state and one for connecting, keeps them, and
 * swaps whichever is needed into the container; connected simply hides the container. Touches
 * passed to onTouch are always consumed.
 */
package me.core.app.im.layouts;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import me.core.app.im.activity.NetWorkCheckActivity;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

public class ReconnectingLayout implements View.OnTouchListener {
    public enum ReconnectingLayoutState {
        DISCONNECTED, CONNECTING, CONNECTED;
    }

    /**
     * Looked up in parentView by findHintLayout; it is null when the parent lacks that child,
     * which hide() checks for.
     */
    public LinearLayout disconnectedHintLayout;
    public View disconnectedView;
    public View connectingView;
    public View parentView;

    public ReconnectingLayout(View parentView) {
        this.parentView = parentView;
        findHintLayout();
    }

    public final void createConnectingView(){
        // Inflated with attachToRoot false, so the view gets layout params from the container but
        // is added to it only in setState.
        connectingView = LayoutInflater.from(disconnectedHintLayout.getContext()).inflate(R.layout.connecting_layout,
                disconnectedHintLayout, false);
    }

    public final void createDisconnectedView(){
        disconnectedView =  LayoutInflater.from(disconnectedHintLayout.getContext()).inflate(R.layout.disconnected_layout,
                disconnectedHintLayout, false);


        // Tapping the disconnected bar opens the network check screen.
        disconnectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), NetWorkCheckActivity.class));
            }
        });
    }

    public final void findHintLayout(){
        disconnectedHintLayout = (LinearLayout) parentView.findViewById(R.id.disconnected_hint);

        if(disconnectedHintLayout == null){
            TZLog.e("ReconnectingLayout", "mParentView has no disconnectedHintlayout");
            return;
        }

        // The container starts hidden until a state is set.
        disconnectedHintLayout.setVisibility(View.GONE);
    }

    /**
     * Each state view is created at most once and then reused. removeAllViews must come before
     * addView, because a view that already has a parent cannot be added again. Example: going from
     * DISCONNECTED to CONNECTING removes the disconnected view and adds the connecting one, and
     * returning to DISCONNECTED reuses the stored view.
     */
    public void setState(ReconnectingLayoutState state){
        try {
            if(state == ReconnectingLayoutState.DISCONNECTED){
                if(disconnectedView == null){
                    createDisconnectedView();
                }
                disconnectedHintLayout.removeAllViews();
                disconnectedHintLayout.addView(disconnectedView);
                disconnectedHintLayout.setVisibility(View.VISIBLE);

            }else if(state == ReconnectingLayoutState.CONNECTING){
                if(connectingView == null){
                    createConnectingView();
                }

                disconnectedHintLayout.removeAllViews();
                disconnectedHintLayout.addView(connectingView);
                disconnectedHintLayout.setVisibility(View.VISIBLE);


            }else if(state ==   ReconnectingLayoutState.CONNECTED){
                disconnectedHintLayout.setVisibility(View.GONE);
            }



        }catch (Throwable e){
            // Any failure is not rethrown; it is handed to Preconditions as a null check.
            Preconditions.checkNotNull("should not exception ", null);
        }

    }

    public void hide()

    {
        if (disconnectedHintLayout != null)
            disconnectedHintLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Every case only breaks, so the action has no effect and true is always returned.
        switch (motionEvent.getActionMasked()){

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }
        return true;
    }
}
