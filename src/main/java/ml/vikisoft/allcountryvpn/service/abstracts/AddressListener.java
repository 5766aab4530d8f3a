package ml.vikisoft.allcountryvpn.service.abstracts;

import ml.vikisoft.allcountryvpn.service.Country;

/**
 * What the servers list reports to its host.
 */
public interface AddressListener {

    void getCountryCounter(int countries, int servers);

    /** A server row was tapped. */
    void getCountry(Country country);
}
