/*
 * Lists the account's devices with the current device first and lets the user start deactivating
 * any other device. loadDevices turns device elements into DeviceItem rows: zero or one element
 * gives a single row for this device, and more elements give one labelled row each. A tap on a
 * row's remove control stores that device id in pendingDeviceId and opens a question dialog. Yes
 * there opens a confirmation dialog, and its Yes passes the stored id to DeactivateManager. List
 * rows themselves take no clicks; only the remove control does.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DeactivateManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.log.TZLog;

public class DeviceListAdapter extends BaseAdapter
{
    final static String LOG_TAG = "MoreDeviceAdapter";
    
    public Context context;
    /**
     * Set by the remove listener and read by deactivatePendingDevice, so both dialogs act on the
     * last device tapped, whatever the list does in between.
     */
    public String pendingDeviceId;
    
    public ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
    
    public DeviceListAdapter(Context context)
    {
        super();
        this.context = context;
        // Starting from loadDevices(null) shows a single row for the current device until real
        // device data is loaded.
        this.loadDevices(null);
    }
    
    public String getPendingDeviceId() {
        return this.pendingDeviceId;
    }
    
    /**
     * A null or empty pending id skips the request. The return value is false on every path.
     */
    public final boolean deactivatePendingDevice() {
        if (pendingDeviceId != null && !"".equals(pendingDeviceId)) {
            DeactivateManager.getInstance().deactivateSpecifiedDevice2(
                    this.pendingDeviceId);
        }
        return false;
    }
    
    @Override
    public int getCount()
    {
        return this.deviceItems.size();
    }
    
    /**
     * Together with isEnabled, this keeps rows from taking list clicks or selection; only the
     * remove control reacts to taps.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
    
    @Override
    public Object getItem(int i)
    {
        return this.deviceItems.get(i);
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup viewgroup)
    {
        DeviceViewHolder holder;
        final String deviceId;
        if (view == null)
        {
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.more_myaccount_device_item, null);
            holder = new DeviceViewHolder();
            holder.deviceNameView = (TextView) view
                    .findViewById(R.id.more_my_account_device_content);
            holder.labelView = (TextView) view
                    .findViewById(R.id.more_my_account_device_name);
            holder.removeView = (RelativeLayout) view
                    .findViewById(R.id.more_my_account_device_remove);
            holder.dividerView = view
                    .findViewById(R.id.more_my_account_divide);
            view.setTag(holder);
        } else
        {
            holder = (DeviceViewHolder) view.getTag();
        }
        
        if(this.getCount() == 1) {
            holder.labelView.setText(this.context.getResources().getString(R.string.more_myaccount_mydevice_item_name));
        }
        
        // The divider is hidden on the last row only and set on both branches because views are
        // recycled.
        if (position == this.getCount() - 1)
        {
            holder.dividerView.setVisibility(View.GONE);
        } else
        {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        
        DeviceItem deviceItem = this.deviceItems.get(position);
        final String deviceName = deviceItem.getDeviceName();
        deviceId = deviceItem.getDeviceId2();
        holder.labelView.setText(deviceItem.getLabel());
        holder.deviceNameView.setText(deviceName);
        
        // The current device, whose id equals TpClient's device id, gets an INVISIBLE remove
        // control rather than GONE, so it cannot be removed here while the row keeps its layout
        // space.
        if (deviceId.equals(TpClient.getInstance().getDeviceId()))
        {
            holder.removeView.setVisibility(View.INVISIBLE);
        } else
        {
            holder.removeView.setVisibility(View.VISIBLE);
        }
        
        // A new listener is set on every bind and captures this row's id and name, so a recycled
        // view acts on the row it now shows.
        holder.removeView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pendingDeviceId = deviceId;
                showDeactivateDialog(deviceName);
            }
        });
        
        return view;
    }
    
    public void loadDevices(ArrayList<DTDeviceElement> devices) {
        // The list is cleared first so each call replaces the rows; this method does not notify
        // observers itself.
        this.deviceItems.clear();
        
        // Null, empty or one element yields one row for this device. Its name comes from the
        // single element if present, else the share text value, else the verified email value,
        // else the literal "current phone".
        if (devices == null || devices.size() == 0 || devices.size() == 1) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.setDeviceId(TpClient.getInstance().getDeviceId());
            deviceItem.setLabel(context.getResources().getString(R.string.more_myaccount_mydevice_item_name));
            if(devices != null && devices.size() == 1) {
                deviceItem.setDeviceName(devices.get(0).deviceName);
            } else if(!DtAppInfo.getInstance(  ).getShareTextValue().isEmpty()) {
                deviceItem.setDeviceName(DtAppInfo.getInstance().getShareTextValue());
            } else if(!DtAppInfo.getInstance(  ).getVerifiedEmailValue().isEmpty()) {
                deviceItem.setDeviceName(DtAppInfo.getInstance().getVerifiedEmailValue());
            } else {
                deviceItem.setDeviceName("current phone");
            }

            this.deviceItems.add(deviceItem);
        } else if (devices.size() > 1) {
            ArrayList<DTDeviceElement> mInactiveDevicesCopy = new ArrayList<DTDeviceElement>();
            mInactiveDevicesCopy.addAll(devices);
            
            for (int i = 0; i < mInactiveDevicesCopy.size(); ++i)
            {
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setDeviceId(mInactiveDevicesCopy.get(i).deviceId);
                
                if (mInactiveDevicesCopy.get(i).deviceId.equals(TpClient
                        .getInstance().getDeviceId()))
                {
                    deviceItem.setLabel(context.getResources().getString(
                            R.string.more_myaccount_mydevice_item_name));
                    deviceItem.setDeviceName(mInactiveDevicesCopy.get(i).deviceName);
                    this.deviceItems.add(0, deviceItem);
                } else
                {
                    deviceItem.setLabel(context.getResources().getString(
                            R.string.more_myaccount_mydevice_item)
                            + " " + (i + 1) + ": ");
                    deviceItem.setDeviceName(mInactiveDevicesCopy.get(i).deviceName);
                    this.deviceItems.add(deviceItem);
                }
            }
        }
    }
    
    /**
     * Caches the four child views of a row so getView does not look them up again on recycled
     * views.
     */
    public class DeviceViewHolder
    {
        public TextView labelView;
        public TextView deviceNameView;
        public RelativeLayout removeView;
        public View dividerView;
    }
    
    /**
     * Plain holder for one row's label, display name and device id; getDeviceId2 returns deviceId.
     */
    public class DeviceItem
    {
        public String label;
        public String deviceName;
        public String deviceId;
        
        public String getDeviceName()
        {
            return this.deviceName;
        }
        
        public String getDeviceId2()
        {
            return this.deviceId;
        }
        
        public String getLabel() {
            return this.label;
        }
        
        public void setDeviceName(String deviceName)
        {
            this.deviceName = deviceName;
        }
        
        public void setDeviceId(String deviceId)
        {
            this.deviceId = deviceId;
        }
        
        public void setLabel(String label)
        {
            this.label = label;
        }
    }
    
    /**
     * Does nothing while the app is in the background. Otherwise it shows a two-button dialog
     * whose hint includes the device name. Yes dismisses it and opens showConfirmDialog; No only
     * dismisses. Each button also sends a "deactivate" event through GaTracker.
     */
    public final void showDeactivateDialog(String deviceName) {
        if (DTApplication.getInstance( ).isAppInBackground( )) {
            return;
        }
        TZLog.w(LOG_TAG, "showBindPhoneWrongAccessCodeDialogInSignUp");
        CustomDialog.createTwoButtonDialog(
                context,
                context.getResources().getString(R.string.deactivate_by_deviceid),
                context.getResources().getString(R.string.deactivate_by_deviceid_hint, deviceName),
                null,
                context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog();
                        GaTracker.getInstance().sendRoutedEvent("deactivate", "deactivate_specified_device_tip_yes", null, 0L);
                    }
                },
                context.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GaTracker.getInstance().sendRoutedEvent("deactivate", "deactivate_specified_device_tip_cancel", null, 0L);
                    }
                });
    }
    
    /**
     * Second step of removal, also skipped in the background. Its Yes calls
     * deactivatePendingDevice with the id stored when the remove control was tapped.
     */
    public final void showConfirmDialog() {
        if (DTApplication.getInstance( ).isAppInBackground( )) {
            return;
        }
        TZLog.w(LOG_TAG, "showBindPhoneWrongAccessCodeDialogInSignUp");
        CustomDialog.createTwoButtonDialog(
                context,
                context.getResources().getString(R.string.deactivate_confirm),
                context.getResources().getString(R.string.deactivate_confirm_hint),
                context.getResources().getString(R.string.deactivate_confirm_note),
                context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deactivatePendingDevice();
                        GaTracker.getInstance().sendRoutedEvent("deactivate", "deactivate_specified_device_confirm_yes", null, 0L);
                    }
                },
                context.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GaTracker.getInstance().sendRoutedEvent("deactivate", "deactivate_specified_device_confirm_cancel", null, 0L);
                    }
                });
    }
}
