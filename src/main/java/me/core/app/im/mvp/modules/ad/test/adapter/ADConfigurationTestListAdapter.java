/*
 * Fills a RecyclerView with AdInstanceConfiguration rows through a data-bound item layout. The
 * adapter keeps the caller's list by reference, not a copy. Only setItems, or setData which
 * delegates to it, calls notifyDataSetChanged, so the rows redraw through those calls and no other
 * way.
 */
package me.core.app.im.mvp.modules.ad.test.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.AdConfigurationTestItemBinding;

import java.util.ArrayList;
import java.util.List;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

public class ADConfigurationTestListAdapter extends RecyclerView.Adapter<ADConfigurationTestListAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list right away. If a null list is passed there or to
     * setItems, getItemCount throws when items.size() is called.
     */
    public List<AdInstanceConfiguration> items = new ArrayList<>();

    public ADConfigurationTestListAdapter(List<AdInstanceConfiguration> configurations) {
        this.items = configurations;
    }

    public void setData(List<AdInstanceConfiguration> configurations) {
        setItems(configurations);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        AdConfigurationTestItemBinding binding = AdConfigurationTestItemBinding.inflate(layoutInflater, parent, false);

        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdInstanceConfiguration configuration = items.get(position);
        // The binding variable is set first. executePendingBindings then applies it at once, so a
        // recycled row shows the new configuration before it is drawn and not on the next frame.
        ViewHolder.getBinding(holder).bindConfiguration(configuration);
        ViewHolder.getBinding(holder).executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void setItems(List<AdInstanceConfiguration> list) {
        items = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AdConfigurationTestItemBinding binding;

        public ViewHolder(AdConfigurationTestItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public static AdConfigurationTestItemBinding getBinding(ViewHolder holder) {
            return holder.binding;
        }
    }
}
