package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.cocos2dx.javascript.pay.PayWrapper;
import org.cocos2dx.javascript.wrapper.BaseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.data.R;
import standin.StandInServer;
import testsupport.TestSupport;

/**
 * The start command (README): the app under Robolectric with the stand-in server up. Robolectric creates BaseApplication
 * (the manifest's application), the launcher BaseActivity starts, and for -Dorder=JSON the script's part is played for
 * that order only (PayWrapper.startPay). Then it prints the script events that reached the engine stand-in and saves a
 * screenshot of the screen in front (-Dscreenshot, default target/start-screen.png). Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        // the stand-in on the port of the app's own pay setting; BaseApplication has started the pay SDK on its settings,
        // and the manifest's startup provider registers the pay modules as Android would (Robolectric creates none)
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.game_pay_server_url)).getPort();
        System.out.println("stand-in server: " + StandInServer.start(port));
        TestSupport.startupProvider();
        BaseActivity launcher = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Activity front = launcher;
        String order = System.getProperty("order", "");
        if (!order.isEmpty()) {
            PayWrapper.startPay(order);
            // Waits up to 500 × 10 ms, about five seconds, for the pay page. If none starts, the
            // launcher stays in front.
            for (int i = 0; i < 500 && shadowOf(launcher).peekNextStartedActivityForResult() == null; i++) {
                TestSupport.idle();
                Thread.sleep(10);
            }
            if (shadowOf(launcher).peekNextStartedActivityForResult() != null) {
                Intent page = shadowOf(launcher).getNextStartedActivityForResult().intent;
                // The page is built from the started intent's class and extras, as the system
                // would open it.
                front = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                        .asSubclass(Activity.class), page).setup().get();
                // Gives the page's loads time to finish before the events are printed and the
                // screen drawn.
                Thread.sleep(1000);
                TestSupport.idle();
            }
        }
        System.out.println("script events (" + TestSupport.scriptLines().size() + "):");
        TestSupport.scriptLines().forEach(System.out::println);

        View decor = front.getWindow().getDecorView();
        // Nothing lays the window out here, so the decor view is measured and laid out to 480×800,
        // the bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File(System.getProperty("screenshot", "target/start-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen in front: " + front.getClass().getName() + ", saved to " + png.getAbsolutePath());
    }
}
