/*
 * Backs a list of country dialing codes with section headers, a radio button marking the selected
 * country, and optional highlighted search matches. Rows come from the adapter's own copy of a
 * list of DTCountryCode. For each row, getView gets a section title from getSectionTitle and shows
 * a header only where that title differs from the previous row's title. As a scroll listener, the
 * adapter sends the first visible row's title to an attached side bar, and getPositionForCatalog
 * maps a side-bar label back to a row. The setters only store values, so rows already on screen
 * change only after the list rebinds them.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.datatype.DTCountryCode;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.entity.HilightType;

public class CountryCodeAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer, AbsListView.OnScrollListener {
    public Context context;
    public String selectedCountryCode;
    public String selectedCountryName;
    public NewContactsSideBar sideBar;
    /**
     * Raw list whose elements are cast to DTCountryCode wherever they are read.
     */
    public ArrayList countries = new ArrayList();
    /**
     * When true, getView hides the number view; this field has no setter and is set directly.
     */
    public boolean hideCountryCode = false;
    /**
     * Applied after the per-row header decision, so false hides every header.
     */
    public boolean headerVisible = true;
    /**
     * Only changes the title text of G20 rows, from "G20" to a string resource.
     */
    public boolean highlightEnabled = false;

    public class CountryViewHolder {
        public TextView headerView;
        public TextView nameView;
        public TextView numberView;
        public RadioButton radioButton;
    }

    /**
     * Copies the elements into the adapter's own list, so later adds or removes on the caller's
     * list don't change the rows.
     */
    public CountryCodeAdapter(Context context, ArrayList countries) {
        this.context = context;
        this.countries.clear();
        this.countries.addAll(countries);
    }

    /**
     * "G20" goes to row 0; any other label uses its first character, so "B" gives the first
     * non-G20 row whose catalog starts with 'B', or -1. An empty label throws
     * StringIndexOutOfBoundsException.
     */
    public int getPositionForCatalog(String catalog) {
        if (catalog.equals("G20")) {
            return 0;
        }
        return getPositionForSection(catalog.charAt(0));
    }

    public String getCountryName(int position) {
        return ((DTCountryCode) this.countries.get(position)).countryName;
    }

    public boolean isHighlightEnabled() {
        return this.highlightEnabled;
    }

    public void setCountries(ArrayList countries) {
        this.countries.clear();
        this.countries.addAll(countries);
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    @Override // me.core.app.im.adapter.ContactSectionAdapter
    public String getSectionTitle(int position) {
        DTCountryCode country = (DTCountryCode) this.countries.get(position);
        // With highlighting on, onScroll sends the resource text rather than "G20" for these rows,
        // and getPositionForCatalog only recognises the literal "G20".
        if (country.isG20) {
            if (isHighlightEnabled()) {
                return this.context.getResources().getString(R.string.inte_topup_topup_20);
            }
            return "G20";
        }
        return ToolsForListView.getCatalog(country.countryName);
    }

    @Override // me.core.app.im.adapter.ContactSectionAdapter
    public String getSectionTag(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.countries.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.countries.get(position);
    }

    /**
     * Returns 0 for every position, and getSections returns null, so section lookup here goes
     * through getPositionForCatalog and getPositionForSection.
     */
    @Override // android.widget.SectionIndexer
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override // android.widget.SectionIndexer
    public Object[] getSections() {
        return null;
    }

    @Override // android.widget.SectionIndexer
    public int getPositionForSection(int section) {
        // A linear scan that computes each row's catalog again, so each call costs O(n). The int
        // section is compared with a char, for example 'C' == 67.
        int size = getCount();
        for (int i = 0; i < size; i++) {
            String catalog = ToolsForListView.getCatalog(getCountryName(i));
            char secChar = catalog.toCharArray()[0];
            // G20 rows are skipped, so a G20 country doesn't capture the jump for its own initial
            // letter.
            if (secChar == section && !((DTCountryCode) this.countries.get(i)).isG20) {
                return i;
            }
        }
        return -1;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.keypad_country_item, null);
            viewHolder = new CountryViewHolder();
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.country_item_num);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.country_item_name);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.country_item_radio);
            viewHolder.headerView = (TextView) convertView.findViewById(R.id.contact_header_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) convertView.getTag();
        }
        DTCountryCode item = (DTCountryCode) this.countries.get(position);
        String currentCatatlog = getSectionTitle(position);
        // A header shows at row 0 and wherever the title changes. For titles G20, G20, A, headers
        // show at rows 0 and 2.
        if (position == 0) {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.headerView.setText(currentCatatlog);
        } else if (currentCatatlog.equals(getSectionTitle(position - 1))) {
            viewHolder.headerView.setVisibility(View.GONE);
        } else {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.headerView.setText(currentCatatlog);
        }
        if (!this.headerVisible) {
            viewHolder.headerView.setVisibility(View.GONE);
        }
        // Plain text is set first because recycled rows keep their old text. It is then replaced
        // with spans when highlight letters of type 1 (name) or type 2 (code) exist.
        viewHolder.numberView.setText("+" + item.countryCode);
        viewHolder.nameView.setText(item.countryName);
        if (item.hilightType != null) {
            if (item.hilightType.getHilightLetters((byte) 1) != null) {
                viewHolder.nameView.setText(HilightType.getHilightText(item.countryName, (byte) 1, item.hilightType));
            }
            if (item.hilightType.getHilightLetters((byte) 2) != null) {
                // The "+" stays outside the highlighted text, so highlight positions apply to
                // countryCode alone.
                SpannableStringBuilder ssb = new SpannableStringBuilder("+");
                ssb.append(HilightType.getHilightText(item.countryCode, (byte) 2, item.hilightType));
                viewHolder.numberView.setText(ssb);
            }
        }
        if (this.hideCountryCode && viewHolder.numberView != null) {
            viewHolder.numberView.setVisibility(View.GONE);
        }
        // When a code is selected, both name and code must match; otherwise the name alone
        // decides. Every branch sets the checked state, so a recycled row can't keep an old check.
        if (this.selectedCountryCode != null && !"".equals(this.selectedCountryCode)) {
            if (item.countryName.equals(this.selectedCountryName) && item.countryCode.equals(this.selectedCountryCode)) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }
        } else if (item.countryName.equals(this.selectedCountryName)) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
        return convertView;
    }

    @Override // me.core.app.im.adapter.ContactSectionAdapter
    public void setSideBar(NewContactsSideBar sideBar) {
        this.sideBar = sideBar;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setSelectedCountryName(String countryName) {
        this.selectedCountryName = countryName;
    }

    public void setSelectedCountryCode(String countryCode) {
        this.selectedCountryCode = countryCode;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count check covers an empty list, where the first visible item 0 is not less than
        // count 0, so getSectionTitle is never called with a bad index.
        if (this.sideBar != null && this.sideBar.isShown() && firstVisibleItem < getCount()) {
            this.sideBar.showCatalog(getSectionTitle(firstVisibleItem));
        }
    }
}
