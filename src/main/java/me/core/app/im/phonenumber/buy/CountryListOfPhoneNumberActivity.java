package me.core.app.im.phonenumber.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import app.binding.CountrySelectItemBinding;
import app.binding.PhoneNumberCountryListBinding;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.IntroducingPrivatePhoneGetActivity;
import me.core.app.im.activity.PrivatePhoneAreaCodeSearchActivity;
import me.core.app.im.activity.PrivatePhoneSearchActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.ToolsForConnect;

/**
 * First step of getting a phone number: the countries numbers can be had in. Picking one opens
 * the number search of that country (by area code for the US and Canada).
 */
public class CountryListOfPhoneNumberActivity extends DTActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CountryListOfPhoneNumberActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneNumberCountryListBinding binding = PhoneNumberCountryListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.viewBack.getRoot().setOnClickListener(v -> finish());
        View.OnClickListener help = v -> IntroducingPrivatePhoneGetActivity.startActivity(this, 0);
        binding.iconHelp.setOnClickListener(help);
        binding.applyPrivatePhoneHelp.setOnClickListener(help);

        ArrayList<PrivatePhoneNumberManager.CountryItem> countries = PrivatePhoneNumberManager.getInstance().copyCountryItems();
        CountrySelectItemBinding[] rows = {binding.itemBestSellersFirst, binding.itemBestSellersSecond,
                binding.itemBestSellersThird, binding.itemInternationalFirst, binding.itemInternationalSecond,
                binding.itemInternationalThird};
        for (int i = 0; i < rows.length; i++) {
            if (i < countries.size()) {
                bindRow(rows[i], countries.get(i));
            } else {
                rows[i].getRoot().setVisibility(View.GONE);
            }
        }
        binding.itemRecoOrLastBuyCountry.getRoot().setVisibility(View.GONE);
        binding.tvRecommendationOrLastBuyTip.setVisibility(View.GONE);
        if (countries.size() <= 3) {
            binding.tvInternationalTip.setVisibility(View.GONE);
        }
    }

    private void bindRow(CountrySelectItemBinding row, final PrivatePhoneNumberManager.CountryItem country) {
        if (country.flagRes != 0) {
            row.ivCountryIcon.setImageResource(country.flagRes);
        }
        row.tvCountryNameWithCc.setText(getString(country.nameRes) + " (+" + country.countryCode + ")");
        row.tvState.setVisibility(View.GONE);
        row.getRoot().setOnClickListener(v -> openSearch(country.typeId));
    }

    private void openSearch(int applyPhoneType) {
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return;
        }
        Class<?> screen = applyPhoneType == 1 || applyPhoneType == 2
                ? PrivatePhoneAreaCodeSearchActivity.class : PrivatePhoneSearchActivity.class;
        Intent intent = new Intent(this, screen);
        intent.putExtra("applyPhoneType", applyPhoneType);
        startActivity(intent);
    }
}
