package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import androidx.startup.InitializationProvider;
import app.config.NetConfig;
import app.data.TranSdk;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The tests' one helper: the stand-in server, the main looper and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in server (once) and returns its base URL. */
    public static String server() {
        try {
            // Port 0 takes a free port. The server is created only once per run, so every later
            // call returns the same base URL.
            return StandInServer.start(0);
        } catch (IOException e) {
            // Unchecked, so tests can call this without a throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s from the first call. It is checked only after a failed check, so a
        // condition that is already true passes even when late.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is pumped first, so callbacks that background work posted to the main
            // looper have run before the condition is read.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("condition not met in 10 s");
            }
            try {
                // This gives background threads time between pumps instead of spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The script lines that reached the engine stand-in (Cocos2dxJavascriptJavaBridge.evalString), oldest first. */
    public static List<String> scriptLines() {
        return Cocos2dxJavascriptJavaBridge.lines();
    }

    /** Creates the manifest's startup provider, which registers the pay modules (Robolectric creates no provider itself). */
    public static void startupProvider() {
        Robolectric.setupContentProvider(InitializationProvider.class, "app.data.androidx-startup");
    }

    /**
     * Starts the payment SDK as the app does, against the stand-in: the manifest's startup provider registers the pay
     * modules, then TranSdk.init with every NetConfig URL on the stand-in.
     * Returns the base URL.
     */
    public static String payInit() {
        String base = server();
        startupProvider();
        TranSdk.init(RuntimeEnvironment.getApplication(), new NetConfig.Builder().setServerUrl(base).setPayUrl(base)
                .setLogUrl(base + "/log").setConfigUrl(base + "/pay/config").setReportUrl(base + "/report")
                .setCallbackUrl(base + "/callback").build(), "test");
        return base;
    }
}
