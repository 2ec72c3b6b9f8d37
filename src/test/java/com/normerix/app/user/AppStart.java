package com.normerix.app.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.normerix.app.user.common.SplashActivity;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way its users do, on Robolectric against the stub school server: the
 * launcher's SplashActivity, then the login screen; given -Dstudent.id it types the id, submits
 * it and goes on to the home screen, and given -Dopen=ids (tile ids, comma separated) it taps
 * those tiles in turn. Each screen reached is saved as a PNG in -Dscreens.dir (target/screens).
 * Run: mvn -q test -Dtest=AppStart -Dstudent.id=STU1001
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final File mDir = new File(System.getProperty("screens.dir", "target/screens"));
    private int mCount;

    @Test
    public void start() throws IOException {
        TestSupport.startServer();
        mDir.mkdirs();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(splash, "splash");
        TestSupport.idleFor(1300);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        TestSupport.idleFor(500);
        screen(login, "login");
        String studentId = System.getProperty("student.id", "");
        if (studentId.isEmpty()) return;

        Intent next = TestSupport.submitLogin(login, studentId);
        if (next == null) {
            screen(login, "login");
            System.out.println("Still on the login screen: " + TestSupport.snackbar(login));
            return;
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TestSupport.idleFor(1500);
        screen(home, "home");
        for (String tile : System.getProperty("open", "").split(",")) {
            if (tile.trim().isEmpty()) continue;
            home.onHomePageItemClicked(Byte.parseByte(tile.trim()));
            TestSupport.idleFor(1500);
            screen(home, "tile " + tile.trim());
        }
    }

    private void screen(Activity activity, String step) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(mDir, String.format("%02d-%s-%s.png", ++mCount, activity.getClass().getSimpleName(), step.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String title = activity instanceof HomeActivity
                ? " \"" + ((android.widget.TextView) activity.findViewById(R.id.textViewTitle)).getText() + "\"" : "";
        System.out.println("Screen: " + activity.getClass().getSimpleName() + title + " (" + step + ") -> " + file.getPath());
    }
}
