package me.core.app.im.mvp.modules.ad.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.mvp.modules.ad.test.adapter.ADConfigurationTestListAdapter;
import me.elrania.baseadlibrary.ad.data.EnumAdType;
import me.elrania.baseadlibrary.ad.scheme.ADInstanceProxyManagerService;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * The QA ad test list: one row per ad to test (video and interstitial ad types), each loaded
 * through an ad instance manager when asked.
 */
public class FragmentADList extends Fragment {
    private final List<AdInstanceConfiguration> configurations = new ArrayList<>();
    private ADConfigurationTestListAdapter adapter;
    private ADInstanceProxyManagerService service;

    public static FragmentADList newInstance() {
        return new FragmentADList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new ADConfigurationTestListAdapter(configurations);
        list.setAdapter(adapter);
        return list;
    }

    private void add(List<Integer> adTypes, EnumAdType kind) {
        if (adTypes == null) {
            return;
        }
        for (Integer adType : adTypes) {
            configurations.add(new AdInstanceConfiguration.Builder()
                    .setActivity(getActivity())
                    .setAdProviderType(adType)
                    .setAdType(kind)
                    .setDebug(true)
                    .build());
        }
    }

    public void setupConfigurations(ArrayList<Integer> videoAdList, ArrayList<Integer> interstitialAdList) {
        configurations.clear();
        add(videoAdList, EnumAdType.AD_TYPE_VIDEO);
        add(interstitialAdList, EnumAdType.AD_TYPE_INTERSTITIAL);
        if (getContext() != null) {
            service = new ADInstanceProxyManagerService(getContext(), "QATest");
            service.initialize(getContext(), configurations, null, null);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadAllAds() {
        if (service != null) {
            service.loadAllAds();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetConfigurations2() {
        if (service != null) {
            service.stopAll();
            service = null;
        }
        configurations.clear();
    }
}
