/*
 * Lists phone number strings, each shown in the form returned by DtUtil.getFormatedPhoneNumber.
 * The constructor keeps the list passed in by reference, and every count and bind reads it.
 * getView reuses recycled rows through a ViewHolder tag.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

public class PrivatePhoneNumberAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw number strings, each cast to String in getView; formatting happens at display time only,
     * and the list itself is never changed.
     */
    public ArrayList phoneNumbers;

    public PrivatePhoneNumberAdapter(Context context, ArrayList phoneNumbers) {
        new ArrayList<>();
        this.context = context;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public int getCount() {
        return phoneNumbers.size();
    }

    @Override
    public Object getItem(int i) {
        return phoneNumbers.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.private_phone_number_list_item, null);
            holder = new ViewHolder(null);
            holder.phoneNumber = (TextView) view.findViewById(R.id.private_phone_number_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The number is formatted again on every bind rather than cached.
        String formatedPhoneNumber = DtUtil.getFormatedPhoneNumber((String) phoneNumbers.get(i));
        holder.phoneNumber.setText(formatedPhoneNumber);
        return view;
    }

    /**
     * IDs are row positions.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewHolder {
        public TextView phoneNumber;

        /**
         * The argument is ignored, and getView passes null.
         */
        public ViewHolder(PrivatePhoneNumberAdapterAccess access) {
            this();
        }

        public ViewHolder() {}
    }
}
