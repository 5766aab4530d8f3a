package ml.vikisoft.allcountryvpn.service;

import java.util.List;

/**
 * One country of the servers list, as read from assets/countries.json.
 */
public class Countries {
    /** ISO 3166 code, such as "US". */
    public String country;
    public List<Country> data;
}
