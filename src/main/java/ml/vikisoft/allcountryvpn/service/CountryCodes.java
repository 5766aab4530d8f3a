/*
 * Maps each code from Locale.getISOCountries to its display name in the default locale, in that
 * list's order.
 */
package ml.vikisoft.allcountryvpn.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodes {

    /** The display names of every ISO 3166 country. */
    public List<String> getCountryName() {
        List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            names.add(new Locale("", code).getDisplayCountry());
        }
        return names;
    }
}
