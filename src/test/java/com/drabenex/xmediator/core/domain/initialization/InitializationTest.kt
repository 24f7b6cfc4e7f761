/*
 * Covers the init request and the adapter versions read from the manifest. The first test
 * initializes against a config that names a network whose class cannot be found. It expects
 * Success with the session id, a Success for one network and an InvalidClassname failure for the
 * other, and then inspects the init request's headers and body. The second test removes the
 * application's meta-data and expects AdapterVersionsProvider to return an empty map after init.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.testing.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    @Test
    fun `initialize sends the init request and reports the session and each partner network`() {
        val server = SdkHost.startServer("src/test/resources/server/init-with-absent-network.json")
        val activity = SdkHost.launchActivity()

        val (initResult, mediationResult) = SdkHost.initialize(
            activity, settings = InitSettings(placementIds = setOf("banner-placement"))
        )

        assertEquals(InitResult.Success("standin-session"), initResult)
        // associateBy keys the results by network name; if two shared a name, the last would win.
        val networks = mediationResult!!.networks.associateBy { it.name }
        assertTrue(networks["tappx"] is NetworkInitResult.Success)
        assertEquals(InstanceError.InvalidClassname, (networks["absent"] as NetworkInitResult.Failure).error)

        val request = server.requests.single { it.path == "/xmediator/init" }
        // The headers hold the two halves of the app key asserted below: org-app gives org here
        // and app in the next header.
        assertEquals("org", request.headers["x3m-org-id"])
        assertEquals("app", request.headers["x3m-app-id"])
        val body = request.body!!
        assertEquals("org-app", body.getAsJsonObject("app")["app_key"].asString)
        assertEquals("1.43.0", body.getAsJsonObject("sdk")["sdk_version"].asString)
        // The placement id passed in InitSettings comes back as the first element of
        // placement_ids.
        assertEquals("banner-placement", body.getAsJsonArray("placement_ids")[0].asString)
        // Only the presence of x_ifa is checked, not its value.
        assertTrue(body.getAsJsonObject("device").has("x_ifa"))
    }

    @Test
    fun `an app whose manifest holds no meta-data has no adapter versions`() {
        val application = RuntimeEnvironment.getApplication()
        // Setting metaData to null covers a manifest with no meta-data block at all, rather than
        // an empty one.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).applicationInfo.metaData = null

        val provider = AdapterVersionsProvider(application).apply { init() }

        assertEquals(emptyMap<String, String>(), provider.getAdapterVersions())
    }
}
