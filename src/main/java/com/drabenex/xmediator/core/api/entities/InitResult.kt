package com.drabenex.xmediator.core.api.entities

import androidx.annotation.Keep

@Keep
/** Sealed types for all initialization results. */
public sealed class InitResult {

    /** Initialization errors. */
    public sealed class Error: InitResult() {
        /** Initialization request fail */
        public object RequestFailed: Error() {
            /**
             * Codes 1 and 2 tell the errors apart, so each error must keep a distinct code.
             */
            override val errorCode: Int = 1
            override val message: String = "Initialization request failed."
        }

        /** Duplicate initialization of xMediator SDK. */
        public object ReInit: Error() {
            /**
             * Same shape as RequestFailed, with code 2 and its own message.
             */
            override val errorCode: Int = 2
            override val message: String = "SDK already initialized."
        }

        /** value representation to communicate in different ways. */
        public abstract val errorCode: Int

        /** human readable information */
        public abstract val message: String
    }

    /**
     * initialization successful
     * @property sessionId uniquely identifies the initialization session
     */
    @Keep
    public data class Success(
        public val sessionId: String
    ): InitResult()
}
