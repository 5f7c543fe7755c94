package com.miverex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.miverex.Guide_Activity;
import com.miverex.R;
import com.miverex.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, as a device would: the stub server (stands
 * for the backend) up on a free loopback port with Constants.Server_Url and
 * Constants.App_detailUrl pointed at it, the application from the manifest, the launcher
 * activity launched and the main looper run through the screens it goes to by itself. Each
 * screen reached is saved as target/screens/NN-ActivityName.png and its name printed.
 * <p>
 * Run: {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String LAUNCHER = "com.miverex.WelcomeActivity";
    /** Longest time, on the looper's clock, one screen is given to move on by itself. */
    private static final long SCREEN_MS = 15_000;
    private static final long STEP_MS = 50;
    /** Bound in real time for the whole run. */
    private static final long WALL_MS = 120_000;
    private static final int MAX_SCREENS = 12;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Constants.Server_Url = server.url();
            Constants.App_detailUrl = server.url() + "/yyb_app_detail.jsp";
            System.out.println("Stub server at " + server.url());

            Application app = RuntimeEnvironment.getApplication();
            Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, LAUNCHER);
            long wallEnd = System.currentTimeMillis() + WALL_MS;
            ActivityController<? extends Activity> previous = null;
            for (int n = 1; next != null && n <= MAX_SCREENS && System.currentTimeMillis() < wallEnd; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                if (previous != null) {
                    previous.pause();
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                if (previous != null) {
                    previous.stop();
                }
                next = runScreen(app, wallEnd);
                save(controller.get(), n);
                if (next == null && controller.get() instanceof Guide_Activity) {
                    // The guide waits for a person: page to its end and press its button, as a
                    // first-time user does.
                    ViewPager pager = controller.get().findViewById(R.id.vp_guide);
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        View start = pager.getChildAt(i).findViewById(R.id.btn_guide_start);
                        if (start.getVisibility() == View.VISIBLE) {
                            start.performClick();
                        }
                    }
                    next = runScreen(app, wallEnd);
                }
                previous = controller;
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the screen starts another activity, or the bounds pass. */
    private static Intent runScreen(Application app, long wallEnd) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < SCREEN_MS && System.currentTimeMillis() < wallEnd; t += STEP_MS) {
            // Real time for the app's request threads, then the looper's clock moves on.
            Thread.sleep(10);
            looper.idleFor(Duration.ofMillis(STEP_MS));
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null) {
                    return started;
                }
                System.out.println("Not followed (no component): " + started);
            }
        }
        return null;
    }

    private static void save(Activity activity, int n) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens",
                String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + n + ": " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
