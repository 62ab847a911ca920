/*
 * A cascading province, city and district picker: a row of tab labels sits above a ViewPager whose
 * pages are RecyclerView lists, one per level. Tapping a row calls selectItem, which labels that
 * level's tab, asks the AddressDataProvider for the next level's names, and grows the pager to
 * show the next page. Choosing a district reports all three names to the AddressSelectionListener,
 * while the close button and blank area report three nulls. The three name lists are shared by
 * reference with the list adapters, so they are always cleared and refilled in place. setProvinces
 * and the provider must be set before any row is tapped, and setAddress replays the three taps in
 * order.
 */
package com.jaltatia.ipc.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class AddressPickerView extends RelativeLayout implements View.OnClickListener {

    /**
     * The tab constants double as page positions and as indexes into tabViews, lineViews,
     * listViews and addressLists, so their values must stay 0, 1 and 2 in level order.
     */
    private static final int TAB_COUNT = 3;

    private static final int PROVINCE_TAB = 0;
    private static final int CITY_TAB = 1;
    private static final int DISTRICT_TAB = 2;

    private Context context;

    private ViewPager viewPager;

    private TextView[] tabViews;
    private View[] lineViews;

    private ImageView closeButton;

    private View[] listViews;

    private AddressPagerAdapter pagerAdapter;

    private ArrayList<String> provinces;
    private ArrayList<String> cities;
    private ArrayList<String> districts;

    /**
     * Each element is the same list object passed to that level's AddressListAdapter, so a change
     * made here shows up once that adapter is notified.
     */
    private ArrayList<String>[] addressLists;

    private AddressSelectionListener listener;
    private AddressDataProvider dataProvider;

    /**
     * Used both as the cityIndex that asks the provider for a province's cities and as a highlight
     * position that marks no row.
     */
    private static final int NO_POSITION = -1;
    public static final int INVALID_INDEX = -1;

    /**
     * Remembered from the province step so that the city step can pass both indexes when it asks
     * for districts.
     */
    private int provinceIndex;
    private int cityIndex;

    /**
     * True only while setAddress runs; it makes selectItem scroll each list to the chosen row and
     * stops the district step from calling the listener.
     */
    private boolean settingAddress = false;

    public interface AddressSelectionListener {
        void onAddressSelected(String province, String city, String district);
    }

    public interface AddressDataProvider {
        // cityIndex is -1 when the cities of a province are requested
        ArrayList<String> getChildren(int provinceIndex, int cityIndex);
    }

    public AddressPickerView(Context context) {
        super(context);
        initViews(context);
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AddressPickerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The picker starts with only the province tab showing, labelled with the please-select text
     * and disabled to mark it as the current tab, while the city and district tabs stay hidden
     * until a level above them is chosen.
     */
    private void initViews(Context context) {

        this.context = context;

        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        districts = new ArrayList<>();

        // A generic array cannot be created directly, so a raw array is assigned, giving an
        // unchecked conversion.
        addressLists = new ArrayList[3];
        addressLists[PROVINCE_TAB] = provinces;
        addressLists[CITY_TAB] = cities;
        addressLists[DISTRICT_TAB] = districts;

        // Passing this as the root attaches the inflated layout to this view, which is why later
        // lookups through root and through findViewById on this view find the same children.
        View root = inflate(this.context, R.layout.view_address_picker, this);

        viewPager = (ViewPager) root.findViewById(R.id.address_viewpager);

        TextView provinceTv = (TextView) root.findViewById(R.id.province_tv);
        TextView cityTv = (TextView) root.findViewById(R.id.city_tv);
        TextView districtTv = (TextView) root.findViewById(R.id.district_tv);

        tabViews = new TextView[TAB_COUNT];
        tabViews[PROVINCE_TAB] = provinceTv;
        tabViews[CITY_TAB] = cityTv;
        tabViews[DISTRICT_TAB] = districtTv;

        provinceTv.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        districtTv.setOnClickListener(this);

        tabViews[PROVINCE_TAB].setText(R.string.please_select);
        tabViews[PROVINCE_TAB].setEnabled(false);
        tabViews[CITY_TAB].setVisibility(GONE);
        tabViews[DISTRICT_TAB].setVisibility(GONE);

        lineViews = new View[TAB_COUNT];
        lineViews[PROVINCE_TAB] = findViewById(R.id.province_line);
        lineViews[CITY_TAB] = findViewById(R.id.city_line);
        lineViews[DISTRICT_TAB] = findViewById(R.id.district_line);

        lineViews[PROVINCE_TAB].setVisibility(VISIBLE);

        closeButton = (ImageView) findViewById(R.id.view_close_iv);
        closeButton.setOnClickListener(this);

        findViewById(R.id.blank_view).setOnClickListener(this);

        initListViews();

    }

    /**
     * All three pages are built once here and reused, but the pager starts with only the province
     * page, so the user cannot swipe to a level whose list has not been loaded.
     */
    private void initListViews() {

        pagerAdapter = new AddressPagerAdapter();

        listViews = new View[TAB_COUNT];

        for (int i = 0; i < TAB_COUNT; i++) {

            // Inflated with no parent because the pager adapter adds each page to the ViewPager
            // itself when instantiating it.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_address_list_view, null);
            RecyclerView addressListView = (RecyclerView) view.findViewById(R.id.address_list_view);
            addressListView.setLayoutManager(new LinearLayoutManager(context));
            addressListView.setAdapter(new AddressListAdapter(addressLists[i], i));
            // The tag holds the RecyclerView so later code can reach each list and its adapter
            // from the page view alone.
            view.setTag(addressListView);
            listViews[i] = view;

        }

        pagerAdapter.views.add(listViews[PROVINCE_TAB]);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the tab highlight and underline in step with the visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The province page is always at index 0 of the pager's views, because showPage always
     * rebuilds that list starting from the province page.
     */
    public void setProvinces(ArrayList<String> source) {
        addressLists[PROVINCE_TAB].clear();
        addressLists[PROVINCE_TAB].addAll(source);
        ((RecyclerView)pagerAdapter.views.get(PROVINCE_TAB).getTag()).getAdapter().notifyDataSetChanged();
    }

    public void setDataReloadListener(AddressDataProvider provider) {
        dataProvider = provider;
    }

    public void setDistrictClickedListener(AddressSelectionListener listener) {
        this.listener = listener;
    }

    private void showLine(int tab) {
        for (int i = 0; i < TAB_COUNT; i++) {
            lineViews[i].setVisibility(i == tab ? VISIBLE : GONE);
        }
    }

    /**
     * Rebuilds the pager's page list as pages 0 through page; for example showPage(CITY_TAB) keeps
     * the province and city pages and drops the district page, so choosing a new province removes
     * the stale district list from swiping.
     */
    private void showPage(int page) {
        pagerAdapter.views.clear();
        for (int i = 0; i <= page; i++) {
            pagerAdapter.views.add(listViews[i]);
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(page);
    }

    /**
     * Marks the chosen tab by disabling it and enabling the others, then moves the underline and
     * the pager to that level; it does not change any list data.
     */
    private void selectTab(int index) {
        for (int i = 0; i < TAB_COUNT; i++) {
            tabViews[i].setEnabled(!(i == index));
        }
        showLine(index);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_close_iv:
            case R.id.blank_view:
                // Both the close button and the blank area report three nulls, which the listener
                // sees as a dismissal without a chosen address.
                listener.onAddressSelected(null, null, null);
                break;
            case R.id.province_tv:
                selectTab(PROVINCE_TAB);
                break;
            case R.id.city_tv:
                selectTab(CITY_TAB);
                break;
            case R.id.district_tv:
                selectTab(DISTRICT_TAB);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tap on row selPosition in the list for level; each case updates that level's tab
     * and highlight, then resets and reloads the next level, so a change at one level discards all
     * choices below it.
     */
    private void selectItem(int level, int selPosition) {

        String selectString = addressLists[level].get(selPosition);

        switch (level) {
            case PROVINCE_TAB:

                tabViews[PROVINCE_TAB].setText(selectString);
                tabViews[PROVINCE_TAB].setText(selectString);
                tabViews[PROVINCE_TAB].setEnabled(true);
                ((AddressListAdapter) ((RecyclerView) pagerAdapter.views.get(PROVINCE_TAB).getTag()).getAdapter()).setHighlightPosition(selPosition).notifyDataSetChanged();
                if (settingAddress) {
                    ((RecyclerView) pagerAdapter.views.get(PROVINCE_TAB).getTag()).scrollToPosition(selPosition);
                }

                // Showing the city page first means the list adapter below is notified after its
                // page is back in the pager.
                showPage(CITY_TAB);
                tabViews[CITY_TAB].setVisibility(VISIBLE);
                tabViews[CITY_TAB].setText(R.string.please_select);
                tabViews[CITY_TAB].setEnabled(false);

                showLine(CITY_TAB);

                // The district tab is hidden because any previously chosen district belonged to
                // the old province.
                tabViews[DISTRICT_TAB].setVisibility(GONE);

                addressLists[CITY_TAB].clear();

                provinceIndex = selPosition;
                // NO_POSITION as the city index asks the provider for the cities of the chosen
                // province; the result is copied into the existing list by addAll.
                addressLists[CITY_TAB].addAll(dataProvider.getChildren(provinceIndex, NO_POSITION));
                ((AddressListAdapter) ((RecyclerView) pagerAdapter.views.get(CITY_TAB).getTag()).getAdapter()).setHighlightPosition(NO_POSITION).notifyDataSetChanged();

                break;

            case CITY_TAB:

                // The province tab is re-enabled here as well, because a city tap can follow a
                // province tab click that left the province tab disabled.
                tabViews[PROVINCE_TAB].setEnabled(true);
                tabViews[CITY_TAB].setText(selectString);
                tabViews[CITY_TAB].setEnabled(true);

                ((AddressListAdapter) ((RecyclerView) pagerAdapter.views.get(CITY_TAB).getTag()).getAdapter()).setHighlightPosition(selPosition).notifyDataSetChanged();
                if (settingAddress) {
                    ((RecyclerView) pagerAdapter.views.get(CITY_TAB).getTag()).scrollToPosition(selPosition);
                }

                showPage(DISTRICT_TAB);
                tabViews[DISTRICT_TAB].setVisibility(VISIBLE);
                tabViews[DISTRICT_TAB].setText(R.string.please_select);
                tabViews[DISTRICT_TAB].setEnabled(false);

                // Cleared before the new districts are fetched, so the district list never mixes
                // names from two cities.
                addressLists[DISTRICT_TAB].clear();

                showLine(DISTRICT_TAB);

                cityIndex = selPosition;
                // provinceIndex still holds the value saved by the most recent province step.
                addressLists[DISTRICT_TAB].addAll(dataProvider.getChildren(provinceIndex, cityIndex));
                ((AddressListAdapter) ((RecyclerView) pagerAdapter.views.get(DISTRICT_TAB).getTag()).getAdapter()).setHighlightPosition(NO_POSITION).notifyDataSetChanged();

                break;

            case DISTRICT_TAB:
                // During setAddress the district row is only highlighted and scrolled into view,
                // and the listener is not called.
                if (settingAddress) {
                    ((AddressListAdapter) ((RecyclerView) pagerAdapter.views.get(DISTRICT_TAB).getTag()).getAdapter()).setHighlightPosition(selPosition).notifyDataSetChanged();
                    if (settingAddress) {
                        ((RecyclerView) pagerAdapter.views.get(DISTRICT_TAB).getTag()).scrollToPosition(selPosition);
                    }
                    break;
                }

                // The province and city names are read back from the tab labels set by the earlier
                // steps, so they match the rows last tapped.
                listener.onAddressSelected(tabViews[PROVINCE_TAB].getText().toString(), tabViews[CITY_TAB].getText().toString(), selectString);
                break;
            default:
                break;
        }

    }

    /**
     * Each selectItem call loads the next level's list, so the city lookup searches the cities
     * just fetched for the province, and the district lookup searches the districts fetched for
     * that city; a null province leaves the picker unchanged.
     */
    public void setAddress(String province, String city, String district) {

        if (province == null) {
            return;
        }

        settingAddress = true;

        selectItem(PROVINCE_TAB, addressLists[PROVINCE_TAB].indexOf(province));
        selectItem(CITY_TAB, addressLists[CITY_TAB].indexOf(city));
        selectItem(DISTRICT_TAB, addressLists[DISTRICT_TAB].indexOf(district));

        settingAddress = false;

    }

    /**
     * Serves the pages from a plain list of views; each page view is also its own key object, so
     * isViewFromObject compares identity.
     */
    public class AddressPagerAdapter extends PagerAdapter {

        ArrayList<View> views;

        AddressPagerAdapter() {
            views = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

    }

    /**
     * level records which tab constant the list belongs to, so a row click can tell selectItem
     * which case to run.
     */
    public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

        private static final int NO_HIGHLIGHT = -1;

        ArrayList<String> addresses;
        int level;
        int highlightPosition;

        public AddressListAdapter(ArrayList<String> addresses, int level) {
            this.addresses = addresses;
            this.level = level;
            this.highlightPosition = NO_HIGHLIGHT;
        }

        /**
         * Returns the adapter so the caller can chain notifyDataSetChanged in the same expression.
         */
        public AddressListAdapter setHighlightPosition(int position) {
            highlightPosition = position;
            return this;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressListAdapter.AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_address_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, final int position) {
            holder.addressText.setText(addresses.get(position));
            // The highlighted row gets the theme highlight colour and a visible check icon, and
            // every other row is reset to the plain colour with the icon hidden, because recycled
            // holders may carry the previous state.
            holder.addressText.setTextColor(context.getResources().getColor(position == highlightPosition ?
                    R.color.theme_highlight_on_bright_bg : R.color.black_80));
            holder.checkIcon.setVisibility(position == highlightPosition ? VISIBLE : GONE);

            // A new click listener is set on each bind so that it captures the position this
            // holder currently shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOuter().selectItem(level, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        class AddressViewHolder extends RecyclerView.ViewHolder {

            TextView addressText;
            ImageView checkIcon;

            AddressViewHolder(View itemView) {
                super(itemView);

                addressText = (TextView) itemView.findViewById(R.id.address_tv);
                checkIcon = (ImageView) itemView.findViewById(R.id.address_iv);
            }
        }

        private AddressPickerView getOuter() {
            return AddressPickerView.this;
        }
    }
}
