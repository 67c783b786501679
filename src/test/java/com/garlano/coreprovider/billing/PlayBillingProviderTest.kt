/*
 * Exercises the billing manager and the purchase signature check with no Play Store present. Each
 * test instance generates a 2048-bit RSA key pair, and its public half, Base64 without line wraps,
 * is the key handed to the manager and the verifier. The manager tests register listeners or an
 * unlock check, start a purchase on a FragmentActivity, idle the main looper so posted callbacks
 * run, and then read the toast that says why no purchase began.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.billing.security.SignatureVerifier
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayBillingProviderTest {

    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so each test gets its own key pair.
     */
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    /**
     * NO_WRAP keeps the encoded key on one line with no newlines in it.
     */
    private val publicKey = Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)

    /**
     * Signs the UTF-8 bytes of data with the private key; the algorithm has to match the one the
     * verifier checks with, or the valid case below fails.
     */
    private fun sign(data: String): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keyPair.private)
        update(data.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    @Test
    fun withoutAStoreTheAppStaysUnpaidAndNoPurchaseStarts() {
        val billing = BillingManager.instance(application, listOf("pro_upgrade"), publicKey)
        val unlockAnswers = mutableListOf<Boolean>()
        val purchases = mutableListOf<SkuPrice?>()
        billing.addListener(object : BillingManager.UnlockCallback {
            override fun onUnlockChanged(unlocked: Boolean) {
                unlockAnswers += unlocked
            }
        })
        billing.addListener(object : BillingManager.PurchaseListener {
            override fun onPurchaseUpdated(skuPrice: SkuPrice?, alreadyOwned: Boolean) {
                purchases += skuPrice
            }
        })
        // Callbacks the manager posts during setup run only once the main looper is idled.
        ShadowLooper.idleMainLooper()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        billing.purchase(activity, "pro_upgrade")
        ShadowLooper.idleMainLooper()

        // The unlock listener may have heard false but never true, and no purchase update arrived
        // at all.
        assertFalse(billing.isUnlocked())
        assertFalse(unlockAnswers.contains(true))
        assertTrue(purchases.isEmpty())
        assertEquals("Billing feature not supported", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAPublicKeyBillingDoesNotStart() {
        // With an empty public key the manager is expected not to start, so checkUnlocked gets no
        // answer, not even false.
        val billing = BillingManager.instance(application, listOf("pro_upgrade"), "")
        val unlockAnswers = mutableListOf<Boolean>()
        billing.checkUnlocked(object : BillingManager.UnlockCallback {
            override fun onUnlockChanged(unlocked: Boolean) {
                unlockAnswers += unlocked
            }
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        billing.purchase(activity, "pro_upgrade")
        ShadowLooper.idleMainLooper()

        assertFalse(billing.isUnlocked())
        assertTrue(unlockAnswers.isEmpty())
        // This toast differs from the one in the no-store test, which tells the two failures
        // apart.
        assertEquals("Billing client not initialized", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyAPurchaseSignedForTheKeyVerifies() {
        val purchaseJson = """{"productId":"pro_upgrade","purchaseState":0}"""
        val signature = sign(purchaseJson)

        assertTrue(SignatureVerifier.verifyPurchase(publicKey, purchaseJson, signature))
        // Changing the purchase state from 0 to 1 alters the signed data, so the old signature no
        // longer verifies.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, purchaseJson.replace("0}", "1}"), signature))
        // An empty signature or an empty key must give false instead of throwing, or the test
        // fails.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, purchaseJson, ""))
        assertFalse(SignatureVerifier.verifyPurchase("", purchaseJson, signature))
    }
}
