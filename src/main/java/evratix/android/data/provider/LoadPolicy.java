package evratix.android.data.provider;

/**
 * buildApiUrl stores this on the callback, and DataProvider defaults to PreferApi.
 */
public enum LoadPolicy {
    /**
     * Use cached data only.
     */
    CacheOnly,

    /**
     * Get data via network only.
     */
    ApiOnly,

    /**
     * Prefer data from API.
     */
    PreferApi,
}
