/*
 * Smoke-tests the dependency container: after initialize is given a Robolectric activity's
 * application and a plain OkHttpClient, every lazy provider is forced and each of the four
 * factories must return a non-null object.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import okhttp3.OkHttpClient
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DIComponentTest {

    @Test
    fun `every provider and ad factory builds once the component is initialized`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DIComponent.initialize(activity.application, "org-app", null, OkHttpClient())

        // Reflection reaches private delegates too: each field whose type is a Lazy is made
        // accessible and its value read, so a provider that throws while being built fails the
        // test even when no factory uses it.
        DIComponent::class.java.declaredFields
            .filter { Lazy::class.java.isAssignableFrom(it.type) }
            .forEach { field ->
                field.isAccessible = true
                (field.get(DIComponent) as Lazy<*>).value
            }

        assertNotNull(DIComponent.createInterstitial(activity, "interstitial-placement", test = false, verbose = false))
        assertNotNull(DIComponent.createRewarded(activity, "rewarded-placement", test = false, verbose = false))
        assertNotNull(DIComponent.createBanner(activity, "banner-placement", Banner.Size.Phone, test = false, verbose = false))
        assertNotNull(DIComponent.createInitialize(activity, test = false, verbose = false))
    }
}
