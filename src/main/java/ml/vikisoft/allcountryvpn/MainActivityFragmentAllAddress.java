/*
 * Lists every entry of StaticContext.COUNTRIES as a tappable RecyclerView row showing its
 * localized name and flag. Tapping a row expands an inline list of that country's entries, each
 * with a proxy type and a signal icon picked from its speed; tapping an entry hands it to the
 * registered AddressListener. Only one row stays expanded, because the last tapped holder is kept
 * in rootHolder and collapsed when a different country is tapped. The listener gets the country
 * counts both from addResponse and from init, so it receives them whether it is registered before
 * or after the view is built.
 */
package ml.vikisoft.allcountryvpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ml.vikisoft.allcountryvpn.service.Countries;
import ml.vikisoft.allcountryvpn.service.Country;
import ml.vikisoft.allcountryvpn.service.StaticContext;
import ml.vikisoft.allcountryvpn.service.abstracts.AddressListener;

public class MainActivityFragmentAllAddress extends Fragment {

    private View rootView;
    private Activity activity;
    private List<Country> mapKey = new ArrayList<>();
    /**
     * Holder of the most recently tapped row, kept so that a tap on a different country can
     * collapse it.
     */
    private CountryAdapter.ViewHolder rootHolder;
    /**
     * Receives the counts and the chosen entry; stays null until addResponse is called.
     */
    private AddressListener addressListener;

    public MainActivityFragmentAllAddress() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter uses this Activity for Glide loads and for inflating entry rows, so the host
        // context must be an Activity for the cast to succeed.
        activity = (Activity) getContext();
        rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        init();
        return rootView;
    }

    private void init() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // Row content changes do not change the RecyclerView's own size, so layout can skip
        // re-measuring it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new CountryAdapter());
        // The counts are sent again here, so a listener registered before the view existed still
        // gets them. The second argument is the length times 3.12, truncated by the int cast: 10
        // countries give 31.2, which becomes 31.
        if (addressListener != null) {
            addressListener.getCountryCounter(StaticContext.COUNTRIES.length, (int) (StaticContext.COUNTRIES.length * 3.12));
        }
    }

    /**
     * Stores the listener and reports the counts right away; returns this so a call can be chained
     * on construction.
     */
    public MainActivityFragmentAllAddress addResponse(AddressListener addressListener) {
        this.addressListener = addressListener;
        if (addressListener != null) {
            addressListener.getCountryCounter(StaticContext.COUNTRIES.length, (int) (StaticContext.COUNTRIES.length * 3.12));
        }
        return this;
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_main_address, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // The position indexes COUNTRIES directly, which matches getItemCount.
            final Countries countries = StaticContext.COUNTRIES[position];
            // A Locale with an empty language and only a country code yields that country's name
            // in the device language, e.g. "DE" gives "Germany" on an English device.
            holder.country_name.setText(new Locale("", countries.country).getDisplayCountry());
            // The lowercased code names the image file, e.g. "DE" gives URL +
            // "public/image/flags/rectangular/de.png". The same url is reused for each entry's
            // flag below.
            final String url = String.format(StaticContext.URL + "public/image/flags/rectangular/%s.png", countries.country.toLowerCase());
            Glide.with(activity).load(url).into(holder.country_flug);
            // The click handler compares this code with rootHolder's code to decide whether the
            // tap is on the already-remembered country.
            holder.code = countries.country;
            // Holders are recycled, so every bind resets the row to collapsed; otherwise a reused
            // holder could show another country's open list. A null tag means collapsed and true
            // means expanded.
            holder.country_view.setTag(null);
            holder.country_more.setRotation(0);
            holder.country_more_item.setVisibility(View.GONE);

            holder.country_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // collapse the previously expanded country
                    if (rootHolder != null && !rootHolder.code.equals(holder.code)) {
                        rootHolder.country_view.setTag(null);
                        rootHolder.country_more.setRotation(0);
                        rootHolder.country_more_item.setVisibility(View.GONE);
                    }
                    // This row becomes the one collapsed by the next tap on a different country.
                    rootHolder = holder;
                    // Children are removed on every tap, so expanding rebuilds the entries fresh
                    // and collapsing leaves the container empty.
                    holder.country_more_item.removeAllViews();

                    // A null tag means the row is collapsed, so this tap expands it; otherwise the
                    // else branch collapses it.
                    if (holder.country_view.getTag() == null) {
                        holder.country_view.setTag(true);
                        holder.country_more.setRotation(180);
                        holder.country_more_item.setVisibility(View.VISIBLE);

                        // One item view is inflated per entry in countries.data and added in list
                        // order. Inflating with a null parent ignores the layout_ attributes of
                        // the item's root element.
                        for (final Country countryTemp : countries.data) {
                            View view = activity.getLayoutInflater().inflate(R.layout.rc_main_address_item, null);
                            holder.country_more_item.addView(view);

                            TextView countryName = view.findViewById(R.id.countryName);
                            // Each entry reuses the localized country name already shown on the
                            // row.
                            countryName.setText(holder.country_name.getText());

                            TextView proxyType = view.findViewById(R.id.proxyType);
                            proxyType.setText(countryTemp.type != null ? countryTemp.type : "");

                            ImageView flugImage = view.findViewById(R.id.flugImage);
                            Glide.with(activity).load(url).into(flugImage);

                            // speed must be a decimal integer string, or parseInt throws
                            // NumberFormatException. The thresholds are 500, 1000, 2000 and 3000:
                            // for example 750 selects net_signal_aa, and 3000 or more selects
                            // net_signal_aaaaa.
                            int speed = Integer.parseInt(countryTemp.speed);
                            if (speed < 500) {
                                ((ImageView) view.findViewById(R.id.networkImage)).setImageResource(R.drawable.net_signal_a);
                            } else if (speed < 1000) {
                                ((ImageView) view.findViewById(R.id.networkImage)).setImageResource(R.drawable.net_signal_aa);
                            } else if (speed < 2000) {
                                ((ImageView) view.findViewById(R.id.networkImage)).setImageResource(R.drawable.net_signal_aaa);
                            } else if (speed < 3000) {
                                ((ImageView) view.findViewById(R.id.networkImage)).setImageResource(R.drawable.net_signal_aaaa);
                            } else {
                                ((ImageView) view.findViewById(R.id.networkImage)).setImageResource(R.drawable.net_signal_aaaaa);
                            }

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addressListener.getCountry(countryTemp);
                                }
                            });
                        }

                    } else {
                        // A second tap on the expanded row collapses it again.
                        holder.country_view.setTag(null);
                        holder.country_more.setRotation(0);
                        holder.country_more_item.setVisibility(View.GONE);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return StaticContext.COUNTRIES.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View country_view;
            public ImageView country_more;
            /**
             * Starts as "" so the code comparison in the click handler has a non-null value.
             */
            public String code = "";
            public TextView country_name;
            public LinearLayout country_more_item;
            public ImageView country_flug;

            public ViewHolder(View itemView) {
                super(itemView);
                country_view = itemView.findViewById(R.id.country_view);
                country_more_item = itemView.findViewById(R.id.country_more_item);
                country_name = itemView.findViewById(R.id.country_name);
                country_flug = itemView.findViewById(R.id.country_flug);
                country_more = itemView.findViewById(R.id.country_more);
            }
        }
    }
}
