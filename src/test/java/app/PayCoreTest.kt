/*
 * Runs the SDK's entry points under Robolectric against StandInServer. setUp calls
 * TestSupport.payInit for the base URL and saves pay-config.json, so restore can write it back
 * after tests that edit it. pageOf writes a config, starts a payment from a new activity and
 * returns the activity it starts. The tests cover init, order checks, page choice, config
 * failures, session time, card rules and encryption.
 */
package app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Parcel
import app.config.NetConfig
import app.core.YapHelper
import app.data.TranSdk
import app.data.TranService
import app.lifecycle.CachedVersion
import channel.PayChannel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.renvero.yapsdk.yap.model.TranOdr
import com.renvero.yapsdk.yap.model.TranOption
import com.renvero.yapsdk.yap.mvp.kyc.KYCActivity
import com.renvero.yapsdk.yap.mvp.main.NativeActivity
import com.renvero.yapsdk.yap.mvp.simple.SimpleActivity
import crypto.CipherKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import payflow.KycFlow
import payment.TranAdapter
import paymentconfig.PaymentFlow
import standin.PayRoutes
import standin.StandInServer
import storage.LegacyStore
import testsupport.TestSupport
import util.KycSession
import util.Prefs
import java.net.ServerSocket
import java.util.Calendar

/** The payment SDK's core as the host app calls it, against the stand-in pay server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayCoreTest {
    private lateinit var base: String
    private lateinit var app: Application
    private lateinit var payConfig: String

    @Before
    fun setUp() {
        // The startup provider of the manifest registers the adapters, then the host calls TranSdk.init.
        base = TestSupport.payInit()
        app = RuntimeEnvironment.getApplication()
        payConfig = StandInServer.read("pay-config.json")
    }

    @After
    fun restore() {
        StandInServer.data("pay-config.json").writeText(payConfig)
    }

    /**
     * Every URL points at the server base except the config URL, which a test can aim elsewhere,
     * e.g. at a closed port.
     */
    private fun netConfig(configUrl: String): NetConfig = NetConfig.Builder().setConfigUrl(configUrl)
        .setPayUrl(base).setServerUrl(base).setReportUrl("$base/report").setLogUrl("$base/log").build()

    /**
     * order("x") gives mid m1, m_odr_id x and uid u-x; without removes one key so each
     * required-field message can be reached, and select adds select_pay_type.
     */
    private fun order(id: String, without: String? = null, select: String? = null): TranOdr {
        val json = JsonParser.parseString(
            """{"mid":"m1","m_odr_id":"$id","uid":"u-$id","amount":"100","country":"in","phone":"9876543210","unit":"INR"}"""
        ).asJsonObject
        without?.let { json.remove(it) }
        select?.let { json.addProperty("select_pay_type", it) }
        return Gson().fromJson(json, TranOdr::class.java)
    }

    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts a payment and returns the intent of the page it opens. */
    private fun pageOf(odr: TranOdr, config: String = payConfig): Intent {
        StandInServer.data("pay-config.json").writeText(config)
        val act = host()
        TranService.getInstance().startTran(act, odr, 999)
        // waitFor polls because the page may start after startTran has returned.
        TestSupport.waitFor { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    @Test
    fun initStartsTheAdaptersOfTheStartupInitializersAndNeedsConfigAndApplication() {
        assertEquals(app, TranSdk.getApplication())
        // These asserts expect payInit to have registered channels for WEB and IPU.
        assertNotNull(PaymentFlow.getPayChannel(TranOdr.TRAN_TYPE.WEB))
        assertNotNull(PaymentFlow.getPayChannel(TranOdr.TRAN_TYPE.IPU))
        assertEquals("netConfig is null!", assertThrows(RuntimeException::class.java) { TranSdk.init(app, null, "a") }.message)
        assertEquals("application is null!",
            assertThrows(RuntimeException::class.java) { TranSdk.init(null, netConfig("$base/pay/config"), "a") }.message)
    }

    @Test
    fun startTranChecksInitAndEachOrderFieldAndMigratesOldData() {
        val act = host()
        // With the application cleared, startTran stops at the not-initialized toast; it is set
        // back at once so the later starts get past that check.
        TranSdk.application = null
        TranService.getInstance().startTran(act, order("o-check"), 999)
        assertEquals("The sdk is not initialized", ShadowToast.getTextOfLatestToast())
        TranSdk.application = app

        // A cleared versionCode and a stored version of 12 let the next start run the migration;
        // afterwards the test expects version_code 294 and the LegacyStore key old removed.
        CachedVersion.versionCode = null
        Prefs.putString(app, "version_code", "12")
        LegacyStore.getInstance(app).putString("old", "v")
        val messages = linkedMapOf(
            "mid" to "The mid can not be empty.", "m_odr_id" to "The m_odr_id can not be empty.",
            "uid" to "The uid can not be empty.", "amount" to "The amount can not be empty.",
            "country" to "The country can not be empty.", "phone" to "The phone number can not be empty",
            "unit" to "The unit can not be empty"
        )
        // Each order lacks exactly one required field, so each start must end at that field's
        // toast; the LinkedHashMap keeps the order shown.
        for ((field, message) in messages) {
            TranService.getInstance().startTran(act, order("o-check", without = field), 999)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        assertEquals("294", Prefs.getString(app, "version_code", null))
        assertNull(LegacyStore.getInstance(app).getString("old"))

        // a module with a channel that is not initialized stops the start at its toast
        val web = PaymentFlow.getPayChannel(TranOdr.TRAN_TYPE.WEB)!!
        // idle forwards every PayChannel call to the WEB channel except isInitialized, which
        // returns false, so only that check differs.
        val idle = object : TranAdapter {
            override val payChannels: Map<String, PayChannel> = mapOf("IDLE" to object : PayChannel by web {
                override fun isInitialized() = false
            })
            override fun init() {}
            override fun getName() = "idle"
        }
        TranSdk.registerAdapter(idle)
        try {
            // The order selects WEB; with idle registered the start ends at a toast naming idle's
            // getName, and the finally removes idle for the other tests.
            TranService.getInstance().startTran(act, order("o-idle", select = TranOdr.TRAN_TYPE.WEB), 999)
            assertEquals("not support idle, please contact us", ShadowToast.getTextOfLatestToast())
        } finally {
            TranSdk.adapters.remove(idle)
        }
        assertNull(shadowOf(act).peekNextStartedActivity())
    }

    @Test
    fun payConfigOpensTheSimplePageTheNativePageOrTheKycForm() {
        val simple = pageOf(order("o-simple"), payConfig.replace("\"native\"", "\"simple\""))
        assertEquals(SimpleActivity::class.java.name, simple.component!!.className)

        // The native page gets the order parcelled, with the config's channel types and pMid groups.
        val native = pageOf(order("o-native"))
        assertEquals(NativeActivity::class.java.name, native.component!!.className)
        // The intent goes through a Parcel and back, so the TranOdr extra is read as a receiving
        // page would read it, with its class loader set first.
        val parcel = Parcel.obtain()
        native.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = Intent.CREATOR.createFromParcel(parcel)
        copy.setExtrasClassLoader(TranOdr::class.java.classLoader)
        val odr = copy.getParcelableExtra<TranOdr>("TranOdr")!!
        assertEquals("o-native", odr.getmOdrId())
        // These pairs check that tran types and pMid groups were put into the order per TranOption
        // and code.
        assertEquals("WEB", odr.getTranType(TranOption.WALTS, "w1"))
        assertEquals("IPU", odr.getTranType(TranOption.UPI, "some.upi.app"))
        assertEquals("g3", odr.getPMidGroup(TranOption.WALTS, "w2"))
        assertEquals("g1", odr.getPMidGroup(TranOption.UPI, "some.upi.app"))

        // Setting kyc to 1 opens KYCActivity, and KycSession.instance then holds a KycFlow.
        val kyc = pageOf(order("o-kyc"), payConfig.replace("\"kyc\": 0", "\"kyc\": 1"))
        assertEquals(KYCActivity::class.java.name, kyc.component!!.className)
        assertTrue(KycSession.instance.state is KycFlow)
    }

    @Test
    fun anOrderNamingTheWebPayTypeOpensTheSimplePageWithoutThePayConfig() {
        val simple = pageOf(order("o-web", select = TranOdr.TRAN_TYPE.WEB))
        assertEquals(SimpleActivity::class.java.name, simple.component!!.className)
        // Selecting WEB skips the config request: the test waits for the get_pay_config_outside
        // report for uid u-o-web and checks that CONFIGS never saw o-web.
        TestSupport.waitFor { PayRoutes.reports("get_pay_config_outside", "u-o-web").isNotEmpty() }
        assertFalse(PayRoutes.CONFIGS.contains("o-web"))
    }

    @Test
    fun payConfigFailuresEndInToastAndReport() {
        // failsWith counts the get_pay_config_fail reports, starts, waits for one more, then
        // checks the toast and that the newest report's reason contains the given text.
        fun failsWith(toast: String, reason: String) {
            val before = PayRoutes.reports("get_pay_config_fail").size
            TranService.getInstance().startTran(host(), order("o-fail"), 999)
            TestSupport.waitFor { PayRoutes.reports("get_pay_config_fail").size > before }
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            val report = PayRoutes.reports("get_pay_config_fail").last()
            assertTrue(report.getAsJsonObject("params").get("reason").asString.contains(reason))
        }
        StandInServer.data("pay-config.json").writeText("""{"status": 0}""")
        failsWith("config is invalid.", "config is invalid.")
        StandInServer.data("pay-config.json").writeText("""{"http_status": 500}""")
        failsWith("network error.", "HTTP 500")
        // ServerSocket(0) binds a free port and use closes it, so a connection there is expected
        // to fail; init then aims the config URL at it.
        val closedPort = ServerSocket(0).use { it.localPort }
        TranSdk.init(app, netConfig("http://127.0.0.1:$closedPort/pay/config"), "app1")
        failsWith("network error.", "get config from server fail")
    }

    @Test
    fun activityLifecycleAddsTheSessionTime() {
        // setup resumes the activity, and after 50 ms pause and stop add the session time to
        // app_sp_file, so at least 50 is expected.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(50)
        controller.pause().stop()
        val prefs = app.getSharedPreferences("app_sp_file", Context.MODE_PRIVATE)
        val stopped = prefs.getLong("app_session_time", 0)
        assertTrue(stopped >= 50)
        // the destroy right after the stop adds only the time since the stop
        controller.destroy()
        // A destroy right after the stop must add under 50 ms, so the time before the stop is not
        // counted a second time.
        assertTrue(prefs.getLong("app_session_time", 0) - stopped < 50)
    }

    @Test
    fun cardNumberExpiryAndCvvRules() {
        // The four cases fix the accepted length at 13 to 19 digits.
        assertFalse(YapHelper.isValidNumber("4".repeat(12)))
        assertTrue(YapHelper.isValidNumber("4".repeat(13)))
        assertTrue(YapHelper.isValidNumber("4".repeat(19)))
        assertFalse(YapHelper.isValidNumber("4".repeat(20)))

        val cal = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
        // expiry formats the month as two digits, e.g. March as 03, with the full year, so the
        // current month passes and the month before fails.
        fun expiry(c: Calendar) = YapHelper.isValidExpiry("%02d".format(c.get(Calendar.MONTH) + 1), "${c.get(Calendar.YEAR)}")
        assertTrue(expiry(cal))
        assertFalse(expiry((cal.clone() as Calendar).apply { add(Calendar.MONTH, -1) }))
        val nextYear = "${cal.get(Calendar.YEAR) + 1}"
        assertFalse(YapHelper.isValidExpiry("13", nextYear))
        assertFalse(YapHelper.isValidExpiry("1", nextYear))
        assertFalse(YapHelper.isValidExpiry("01", "31"))

        assertTrue(YapHelper.isValidCvv("123"))
        assertFalse(YapHelper.isValidCvv("12"))
        assertFalse(YapHelper.isValidCvv("1234"))
        // The same valid card fails once the holder name is empty.
        assertTrue(YapHelper.isValidCard("4111111111111111", "A B", "01", nextYear, "123"))
        assertFalse(YapHelper.isValidCard("4111111111111111", "", "01", nextYear, "123"))
    }

    @Test
    fun encryptAndDecryptUseTheKeyTheHostSets() {
        // With no key set, both encrypt and decrypt return null instead of throwing.
        CipherKeys.setKey(null)
        assertNull(YapHelper.encrypt("card"))
        assertNull(YapHelper.decrypt("AAAAAAAAAAAAAAAAAAAAAA=="))
        // With a 16-character key, the sealed text differs from the input and decrypts back to it;
        // the finally clears the key for other tests.
        CipherKeys.setKey("test-key-16chars")
        try {
            val text = """{"card_no":"4111111111111111","cvv":"123"}"""
            val sealed = YapHelper.encrypt(text)
            assertNotEquals(text, sealed)
            assertEquals(text, YapHelper.decrypt(sealed))
        } finally {
            CipherKeys.setKey(null)
        }
    }
}
