package ml.vikisoft.allcountryvpn.service;

public class StaticContext {
    /** Filled at start by MainActivity from assets/countries.json. */
    public static Countries[] COUNTRIES;
    /** The backend's base address; a run may point it at another server. */
    public static String URL = "https://www.app-backend.example/";
    /** Sent as the Authorization header of every post. */
    public static final String TOKEN = "acvpn-app-token";
}
