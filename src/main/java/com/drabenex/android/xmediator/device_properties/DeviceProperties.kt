package com.drabenex.android.xmediator.device_properties

import android.app.Application
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.device.software.WebViewProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

/**
 * Holds process-wide state. close() affects every provider passed to the last initialize call.
 */
object DeviceProperties : AutoCloseable {

    /**
     * This instance is kept across repeated initialize calls, so custom properties added earlier
     * are kept.
     */
    private val customProvider = CustomProvider()

    /**
     * This list does not include the custom provider. initialize always appends that provider
     * itself.
     */
    val allProviders: List<PropertyProvider> = listOf(
        NetworkProvider(),
        MemoryProvider(),
        HardwareProvider(),
        SoftwareProvider(),
        LifecycleProvider(),
        WebViewProvider()
    )

    /**
     * This list stays empty until initialize runs, so getInfoMap returns an empty map before then.
     */
    internal var providers: List<PropertyProvider> = emptyList()

    /**
     *  Map<String,Any> with all the device properties
     *  @param infoLevel: Info Level to Filter a Subset of the info
     *  InfoLevel.LOW could be considered a low cost operation
     *  InfoLevel.MEDIUM could were the actual value is important, considered higher cost
     *  InfoLevel.HIGH could have very high cost or decrease performance
     *  InfoLevel.UNSET will use the state initialized while createing the providers
     */
    fun getInfoMap(infoLevel: InfoLevel = InfoLevel.UNSET): Map<String, Any> =
        getProvidersMap({ true }, infoLevel)

    /**
     *  Map<String,Any> with the device properties of the specified providers
     *  @param providers: List of classes that extend PropertyProvider
     *  @param infoLevel: Info Level to Filter a Subset of the info
     *  InfoLevel.LOW could be considered a low cost operation
     *  InfoLevel.MEDIUM could were the actual value is important, considered higher cost
     *  InfoLevel.HIGH could have very high cost or decrease performance
     *  InfoLevel.UNSET will use the state initialized while createing the providers
     */
    fun getInfoMap(
        providers: List<KClass<out PropertyProvider>>,
        infoLevel: InfoLevel = InfoLevel.UNSET
    ): Map<String, Any> =
        getProvidersMap({ providers.contains(it::class) }, infoLevel)

    /**
     * The list is replaced before any provider's initialize runs. Each provider initializes in
     * order on Dispatchers.Default, and the caller suspends until all have finished.
     */
    suspend fun initialize(application: Application, providers: List<PropertyProvider>) {
        // The custom provider goes last, so its keys overwrite built-in keys of the same name when
        // maps are merged.
        this.providers = providers + customProvider
        withContext(Dispatchers.Default) {
            this@DeviceProperties.providers.forEach { it.initialize(application) }
        }
    }

    fun addCustomProperty(property: Pair<String, Any>, infoLevel: InfoLevel = InfoLevel.UNSET) {
        customProvider.addProperty(property, infoLevel)
    }

    /**
     * This reads only the custom provider, so it works even before initialize. A missing key gives
     * null.
     */
    fun getCustomProperty(key: Key, infoLevel: InfoLevel = InfoLevel.UNSET): Any? =
        customProvider.getInfoMap(infoLevel).retrieve(key, null)

    override fun close() {
        providers.forEach { it.close() }
    }

    /**
     * Maps are merged in list order, and a later provider wins on duplicate keys. For example, if
     * two providers both return "x", the last one's value is kept. A class filter matches exact
     * classes only, not subclasses.
     */
    private fun getProvidersMap(
        valid: (PropertyProvider) -> Boolean,
        infoLevel: InfoLevel
    ): Map<String, Any> = providers.filter(valid).fold(mutableMapOf<String, Any>()) { acc, provider ->
        acc.putAll(provider.getInfoMap(infoLevel))
        acc
    }
}
