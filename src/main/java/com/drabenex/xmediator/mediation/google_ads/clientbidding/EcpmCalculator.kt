/*
 * Estimates the price of a loaded Google Ads banner, interstitial or rewarded ad by reading
 * private fields through reflection. Each public calculateEcpmOf switches to Dispatchers.Default
 * and first tries fixed field paths from the ad's ResponseInfo. When the constructor flags allow
 * it, it then tries a per-format path and finally a recursive search of the object graph. The
 * first non-null result wins, and every path divides the stored number by 1000 as a Float and tags
 * it USD. Failures are logged and become null rather than being thrown.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.mediation.google_ads.clientbidding.ecpm.CalculatedEcpm
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Utility class to extract eCPM values from Google Ads objects.
 *
 * The eCPM is read from internal, non-public structures of the Google Ads SDK using reflection.
 *
 * ## How it works
 * The calculation tries multiple strategies in order until one of them gives a result:
 *
 * 1. **Strategy 1**
 *     - Applies to :
 *       - [AdView]
 *       - [InterstitialAd]
 *       - [RewardedAd]
 * 2. **Strategy 2**
 *     - Applies to :
 *       - [AdView]
 *       - [InterstitialAd]
 *       - [RewardedAd]
 * 3. **Legacy strategy**
 *     - Applies to :
 *       - [InterstitialAd]
 *       - [RewardedAd]
 * 4. **Recursive reflection-based lookup (most fragile)**
 *     - Applies to :
 *       - [AdView]
 *       - [InterstitialAd]
 *       - [RewardedAd]
 *
 * The legacy strategy and the recursive lookup are enabled or disabled via constructor flags.
 *
 * ## Important notes
 * - Results should be treated as best-effort estimations.
 *
 * ## Disclaimer
 * This class relies on Google Ads internal structures which are NOT part of the public API.
 * Its behavior may break at any time with future SDK updates.
 */
internal class EcpmCalculator(
    private val logger: GoogleLogger,
    private val isTest: Boolean = false,
    private val calculateEcpmLegacyEnabled: Boolean = false,
    private val calculateEcpmRecursiveEnabled: Boolean = false,
    private val calculateEcpmRecursiveFallbackEnabled: Boolean = false,
) {
    /**
     * Walks ResponseInfo through the fixed path zza, zza, h, d, and differs from strategy 2 only
     * in the last field.
     */
    private fun ResponseInfo.ecpmFromStrategyOne(): CalculatedEcpm? {
        logger.debug { "Using strategy 1..." }
        return this.ecpmFromFields(listOf("zza", "zza", "h", "d"))
    }

    /**
     * Reads each field in fieldPath from the previous value via getField, then reads ae and then d
     * from the final object. The value is parsed from its string form, so a stored 2500 becomes
     * 2.5f. Any missing field or unparsable value lands in the catch and yields null, which lets
     * the caller try the next strategy.
     */
    private fun ResponseInfo.ecpmFromFields(fieldPath: List<String>): CalculatedEcpm? {
        return try {
            var nextFields: Any = this
            fieldPath.forEach { field ->
                nextFields = nextFields.getField(field)
            }

            val microsPrice = nextFields.getField("ae").getField("d")
                .toString().toFloat() / 1_000f

            // Only when isTest is set does a price of exactly 0 become 0.001f; any other value,
            // and any value outside test mode, passes through unchanged.
            val price = if (microsPrice == 0f && isTest) {
                microsPrice + 0.001f
            } else {
                microsPrice
            }

            CalculatedEcpm("USD", price)
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Error: ${e.message}" }
            null
        }
    }

    /**
     * Legacy path for interstitials, which returns null unless calculateEcpmLegacyEnabled is set;
     * it starts from the ad object itself rather than its ResponseInfo.
     */
    private fun InterstitialAd.ecpmFromInterstitialAd(): CalculatedEcpm? {
        if (!calculateEcpmLegacyEnabled) return null
        logger.debug { "Using format calculation..." }

        return this.ecpmFromAbstractTypeFields(listOf("zzc", "zza", "a", "a", "i", "b", "a"))
    }

    /**
     * Rewarded counterpart of the legacy path, with the same flag check and a shorter field path.
     */
    private fun RewardedAd.ecpmFromRewardedAd(): CalculatedEcpm? {
        if (!calculateEcpmLegacyEnabled) return null
        logger.debug { "Using format calculation..." }

        return this.ecpmFromAbstractTypeFields(listOf("zzb", "zza", "b", "i", "b", "a"))
    }

    /**
     * Works like ecpmFromFields, but the path must end at an ArrayList whose first element holds
     * ae and then d. An empty list makes first() throw and a null first element makes !! throw;
     * either way the catch logs and returns null. The isTest zero rule is the same as in the
     * ResponseInfo variant.
     */
    private fun Any.ecpmFromAbstractTypeFields(abstractFields: List<String>): CalculatedEcpm? {
        return try {
            var nextFields: Any = this
            abstractFields.forEach { field ->
                nextFields = nextFields.getField(field)
            }

            val list = nextFields as ArrayList<*>
            val firstElement = list.first()!!

            val microsPrice = firstElement.getField("ae").getField("d")
                .toString().toFloat() / 1_000f

            val price = if (microsPrice == 0f && isTest) {
                microsPrice + 0.001f
            } else {
                microsPrice
            }

            CalculatedEcpm("USD", price)
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Error: ${e.message}" }
            null
        }
    }

    /**
     * Recursively searches for the "USD" tag in any object inspecting recursively until the
     * first match.
     */
    private fun Any?.ecpmByReflectiveSearch(visited: MutableSet<Any>): CalculatedEcpm? {
        if (this == null) return null
        // Null values and objects already in visited end the branch, and adding this object before
        // descending keeps cycles in the object graph from recursing forever.
        if (this in visited) return null
        visited.add(this)

        // Check object fields
        var clazz: Class<*>? = this::class.java
        // Scans the declared fields of the runtime class and each superclass, stopping before
        // Class itself, and makes every field accessible, private ones included.
        while (clazz != null && clazz != Class::class.java) {
            for (field in clazz.declaredFields) {
                field.isAccessible = true

                // The first String field equal to USD ends the search of this object: its
                // remaining fields are not examined, and the result is returned even when it is
                // null.
                if (field.type == String::class.java && field.get(this) == "USD") {
                    // With the fallback flag, the price is the declaring class's single primitive
                    // long field, and zero or several long fields give null. Without it, the price
                    // is field d of that class; a missing d throws NoSuchFieldException, which the
                    // public caller catches. The isTest zero adjustment does not apply on either
                    // branch.
                    return if (calculateEcpmRecursiveFallbackEnabled) {
                        // Use the only long field of the class as the price
                        val longField =
                            clazz.declaredFields.singleOrNull { it.type == Long::class.javaPrimitiveType }
                        if (longField != null) {
                            longField.isAccessible = true
                            val longPrice = longField.get(this).toString().toFloat() / 1_000f

                            CalculatedEcpm("USD", longPrice)
                        } else null
                    } else {
                        val priceField = clazz.getDeclaredField("d")
                        priceField.isAccessible = true
                        val microsPrice = priceField.get(this).toString().toFloat() / 1_000f
                        CalculatedEcpm("USD", microsPrice)
                    }
                }

                // Recurse into object references
                if (!field.type.isPrimitive) {
                    // Non-primitive fields, including Strings other than USD, are searched
                    // depth-first, and the first non-null nested result is returned.
                    val nested = field.get(this).ecpmByReflectiveSearch(visited)
                    if (nested != null) return nested
                }
            }
            clazz = clazz.superclass
        }

        // Check container elements (maps/collections)
        if (this is Map<*, *>) {
            // Map values (not keys) and collection elements are searched only after all of the
            // object's own fields.
            for (entry in this) {
                entry.value.ecpmByReflectiveSearch(visited)?.let { return it }
            }
        } else if (this is Collection<*>) {
            for (element in this) {
                element.ecpmByReflectiveSearch(visited)?.let { return it }
            }
        }

        return null
    }

    /**
     * Looks the field up on the runtime class and, if it is absent there, on the direct superclass
     * only; deeper ancestors are not searched, and a miss there throws NoSuchFieldException.
     */
    private fun Any.getField(name: String): Any {
        return try {
            this.javaClass
                .getDeclaredField(name)
        } catch (e: NoSuchFieldException) {
            this.javaClass
                .superclass
                .getDeclaredField(name)
        }
            .apply { isAccessible = true }
            .get(this)
    }

    /**
     * Follows the same route as strategy 1, with e in place of d as the last step.
     */
    private fun ResponseInfo.ecpmFromStrategyTwo(): CalculatedEcpm? {
        logger.debug { "Using strategy 2..." }
        return this.ecpmFromFields(listOf("zza", "zza", "h", "e"))
    }

    /**
     * Runs the recursive search from ResponseInfo with a fresh visited set, but only when
     * calculateEcpmRecursiveEnabled is set; otherwise it returns null.
     */
    private fun ResponseInfo.ecpmExhaustive(): CalculatedEcpm? {
        if (!calculateEcpmRecursiveEnabled) return null
        logger.debug { "Using exhaustive calculation..." }
        return ecpmByReflectiveSearch(mutableSetOf())
    }

    /**
     * Tries to calculate ecpm based on AdView
     */
    suspend fun AdView?.calculateEcpmOf(): CalculatedEcpm? = withContext(Dispatchers.Default) {
        // Any exception, including one from the recursive search, which has no catch of its own,
        // is logged together with the ad size and turned into null.
        return@withContext try {
            val start = System.currentTimeMillis()
            logger.debug { "Starting calculation of ecpm for banner..." }

            // Each strategy runs only if the one before it gave null, and a null AdView or
            // responseInfo makes every step null. Banners have no legacy step.
            val result = this@calculateEcpmOf?.responseInfo?.ecpmFromStrategyOne()
                ?: this@calculateEcpmOf?.responseInfo?.ecpmFromStrategyTwo()
                ?: this@calculateEcpmOf?.responseInfo?.ecpmExhaustive()

            // The duration covers only the strategy chain and is logged even when the result is
            // null.
            val duration = System.currentTimeMillis() - start

            logger.debug { "Ecpm is: $result. Operation took $duration ms." }

            result
        } catch (e: Exception) {
            logger.error {
                "Could not estimate ecpm. AdView " +
                    "size is: ${this@calculateEcpmOf?.adSize}. Error: ${e.message}"
            }
            null
        }
    }

    /**
     * Tries to calculate ecpm based on InterstitialAd
     */
    suspend fun InterstitialAd.calculateEcpmOf(): CalculatedEcpm? = withContext(Dispatchers.Default) {
        return@withContext try {
            val start = System.currentTimeMillis()
            logger.debug { "Starting calculation of ecpm:" }

            // The order is strategy 1, strategy 2, the legacy interstitial path, then the
            // recursive search; the legacy and recursive steps return null on their own when their
            // flags are off.
            val result = responseInfo.ecpmFromStrategyOne()
                ?: responseInfo.ecpmFromStrategyTwo()
                ?: this@calculateEcpmOf.ecpmFromInterstitialAd()
                ?: responseInfo.ecpmExhaustive()

            val duration = System.currentTimeMillis() - start

            logger.debug { "Ecpm is: $result. Operation took $duration ms." }

            result
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Interstitial class is: ${this@calculateEcpmOf::class.java.name}. Error: ${e.message}" }
            null
        }
    }

    /**
     * Tries to calculate ecpm based on RewardedAd
     */
    suspend fun RewardedAd.calculateEcpmOf(): CalculatedEcpm? = withContext(Dispatchers.Default) {
        return@withContext try {
            val start = System.currentTimeMillis()
            logger.debug { "Starting calculation of ecpm for rewarded:" }

            // Uses the same chain as the interstitial version, with the rewarded legacy path as
            // the third step.
            val result = responseInfo.ecpmFromStrategyOne()
                ?: responseInfo.ecpmFromStrategyTwo()
                ?: this@calculateEcpmOf.ecpmFromRewardedAd()
                ?: responseInfo.ecpmExhaustive()

            val duration = System.currentTimeMillis() - start

            logger.debug { "Ecpm is: $result. Operation took $duration ms." }

            result
        } catch (e: Exception) {
            // This log uses the Kotlin qualified class name, while the interstitial log uses the
            // Java class name.
            logger.error {
                "Could not estimate ecpm. " +
                    "Rewarded class is: ${this@calculateEcpmOf::class.qualifiedName}. Error: ${e.message}"
            }
            null
        }
    }
}
