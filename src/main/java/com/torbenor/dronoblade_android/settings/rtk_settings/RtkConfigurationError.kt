package com.torbenor.dronoblade_android.settings.rtk_settings

/**
 * Each case is both an Exception and this sealed type, so it can be thrown and then matched
 * exhaustively in a when; a new case must be handled by every such when.
 */
sealed interface RtkConfigurationError {

    /**
     * Thrown when the mobile station info has not been configured.
     */
    class MissingMobileStationInfo
        : Exception("Missing station info. Configure it in the settings panel to continue."), RtkConfigurationError

    /**
     * Thrown when network settings have not been set.
     */
    class MissingNetworkSettings
        : Exception("Missing network settings. Configure them in the settings panel to continue."), RtkConfigurationError

    /**
     * Thrown when the system has not been configured for RTK.
     */
    class UnknownRtkType
        : Exception("Rtk not configured. Configure it in the settings panel to continue."), RtkConfigurationError

    //thrown when the RTK service couldn't be enabled
    class RtkDisabled
        : Exception("Failed to enable RTK"), RtkConfigurationError
}
