/*
 * Builds and shows a three-button dialog from a layout, and routes each button tap to a
 * caller-supplied listener. With the default layout, showDialog fills in the title, message and
 * button texts and wires the clicks. With a caller's own layout, it only inflates and shows the
 * view. The listener gets the manager back so it can close the dialog with cancleDialog.
 */
package me.core.app.im.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public class DialogManager {

    private LinearLayout mLl_middle;
    private LinearLayout mLl_bottom;
    private TextView mTv_titile;
    private TextView mTv_message;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Layout inflated on each showDialog call.
     */
    private int mLayoutid;
    private Dialog mDialog;
    /**
     * true为自定义dialog
     * false为系统dialog
     */
    private boolean Custom;
    private Button mBtn_top;
    private Button mBtn_midle;
    private Button mbtn_bottom;

    public DialogManager(Context context){
        this(context, 0);
    }

    /**
     * Passing 0 selects the built-in dialog_manager layout and turns on Custom, the only mode in
     * which texts and click handlers are set; any other id is shown as-is.
     */
    public DialogManager(Context context, int layoutid) {
        mContext = context;
        if(layoutid == 0){
            mLayoutid = R.layout.dialog_manager;
            Custom = true;
        }else{
            mLayoutid = layoutid;
        }
        mLayoutInflater = LayoutInflater.from(context);
    }
    //取消dialog
   public void cancleDialog() {
       // Only a dialog that is still showing is dismissed and forgotten; a dialog that is not
       // showing keeps its reference.
       if(mDialog != null && mDialog.isShowing()){
           mDialog.dismiss();
           mDialog =null;
       }
   }
    //显示dialog
    public void showDialog(String titile,String message,String btn_top,String midle_btn,String btn_bottom,final onDialogClickListener clickListener){
        // A new Dialog is created on every call and replaces the stored one, so cancleDialog only
        // reaches the most recently shown dialog.
        mDialog = new Dialog(mContext, R.style.DialogManager_style);
        View view = mLayoutInflater.inflate(mLayoutid,null);
        mDialog.setContentView(view);

        // The view ids below must exist in the inflated layout; they are guaranteed only for the
        // default layout.
        if (Custom) {
            mBtn_top = (Button) view.findViewById(R.id.dialog_btn_top);
            mBtn_midle = (Button) view.findViewById(R.id.dialog_btn_midle);
            mbtn_bottom = (Button) view.findViewById(R.id.dialog_btn_bottom);

            mTv_titile = (TextView) view.findViewById(R.id.dialog_tv_title);
            mTv_message = (TextView) view.findViewById(R.id.dialog_tv_msg);

            mTv_titile.setText(titile);
            mTv_message.setText(message);
            mBtn_top.setText(btn_top);
            mBtn_midle.setText(midle_btn);
            mbtn_bottom.setText(btn_bottom);
            // A null title hides the title row entirely instead of showing an empty line.
            if(titile== null )mTv_titile.setVisibility(View.GONE);
            //回调处理上中下按钮点击事件
            mBtn_top.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Taps do not close the dialog themselves; the listener decides, e.g. by
                    // calling cancleDialog on the manager it receives.
                    clickListener.onTopClick(DialogManager.this);
                }
            });
            mBtn_midle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onMidleClick(DialogManager.this);
                }
            });
            mbtn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onBottomClick(DialogManager.this);
                }
            });
        }
        mDialog.show();
    }

    //回调接口
    public interface onDialogClickListener{
        public void onTopClick(DialogManager dialogManager);
        public void onMidleClick(DialogManager dialogManager);
        public void onBottomClick(DialogManager dialogManager);
    }
}
