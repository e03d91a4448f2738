package evratix.android.data.provider;

/**
 * Indicator of the status when a load operation finished.
 */
public enum LoadStatus {
    /**
     * Keep every success value at or before Load_Succeeded. isSuccessful compares ordinals, so
     * reordering changes which statuses count as success.
     */
    Load_Succeeded_From_Api,

    Load_Succeeded_From_Cache,

    /**
     * parseBody returns this value, and parseWithCache turns it into From_Api or From_Cache.
     */
    Load_Succeeded,

    /**
     * Other failure
     */
    Load_Failed,

    /**
     * Failed due to no Internet connection.
     */
    Load_Failed_DueTo_NoInternetConnection,

    /**
     * Failed due to invalid JSON result
     */
    Load_Failed_DueTo_InvalidJSONResult,

    /**
     * Failed due to wrong input parameters
     */
    Load_Failed_DueTo_WrongInputParameters,

    /**
     * Failed due to exception
     */
    Load_Failed_DueTo_Exception,

    /**
     * Failed when requesting more result but servers response no more
     */
    Load_Failed_DueTo_NoMoreResult,

    /**
     * Failed when the JSON body is not compatible with what is expected.
     */
    Load_Failed_DueTo_IncompatibleResult,

    /**
     * Failed when missing in cache
     */
    Load_Failed_DueTo_CacheMissing,
}
