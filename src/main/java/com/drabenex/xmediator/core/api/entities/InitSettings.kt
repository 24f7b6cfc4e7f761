package com.drabenex.xmediator.core.api.entities

import androidx.annotation.Keep

/**
 * xMediator initialization settings parameters.
 * @property userProperties properties specific to the logged-in user
 * @property placementIds list of active ads format ids
 * @property clientVersion semantic version of library
 * @property consentInformation representation of user consent
 * @property test property for testing purposes
 * @property verbose if true enable second party logs
 */
@Keep
public class InitSettings(
    public val userProperties: UserProperties? = null,
    public val consentInformation: ConsentInformation? = null,
    public val placementIds: Set<String>? = null,
    public val clientVersion: String? = null,
    public val test: Boolean = false,
    public val verbose: Boolean = false
) {

    @Keep
    public class Builder {
        private var userProperties: UserProperties? = null
        private var placementIds: Set<String>? = null
        private var clientVersion: String? = null
        /**
         * test and verbose stay null until a setter runs, and build turns an unset value into
         * false.
         */
        private var test: Boolean? = null
        private var verbose: Boolean? = null
        private var consentInformation: ConsentInformation? = null
        /**
         * Setters take only non-null values, so a property can't be cleared once set on this
         * Builder. Properties never set stay null in the built settings.
         */
        public fun setUserProperties(userProperties: UserProperties): Builder = apply { this.userProperties = userProperties }
        public fun setPlacementIds(placementIds: Set<String>): Builder = apply { this.placementIds = placementIds }
        public fun setClientVersion(clientVersion: String): Builder = apply { this.clientVersion = clientVersion }
        public fun setTest(test: Boolean): Builder = apply { this.test = test }
        public fun setVerbose(verbose: Boolean): Builder = apply { this.verbose = verbose }
        public fun setConsentInformation(consentInformation: ConsentInformation): Builder = apply { this.consentInformation = consentInformation }
        /**
         * Each call builds a new instance from the current values. placementIds and the other
         * objects are passed on as given.
         */
        public fun build(): InitSettings = InitSettings(
            userProperties = userProperties,
            consentInformation = consentInformation,
            placementIds = placementIds,
            clientVersion = clientVersion,
            test = test ?: false,
            verbose = verbose ?: false
        )
    }
}
