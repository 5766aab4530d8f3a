package ml.vikisoft.allcountryvpn.service;

/**
 * One proxy server of a country.
 */
public class Country {
    /** Proxy type, such as "HTTP". */
    public String type;
    /** An integer as text; it picks the signal icon. */
    public String speed;
    public String host;
    public int port;
}
