// Stand-in for the phone (Robolectric is the app's host here): does the host's part of starting the
// app and no more. It launches Splash as the launcher would, lets each screen hand over to the next,
// saves a PNG of each screen in target/screenshots and prints its visible text. With
// -Dlogin=user:password it types them into the login screen and taps Login, as a user would.
// Run: mvn -B test -Dtest=AppStart
package schoolhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.R;
import com.school.pits_jaww.pitschool.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int shown;

    @Test
    public void start() throws Exception {
        SchoolServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(Splash.class, launch).setup().get();
        show(screen);
        String login = System.getProperty("login", "");
        for (int i = 0; i < 4; i++) {
            Intent next = null;
            // Waits at most 100 steps of 50 ms, about 5 s of looper time, for a screen to start
            // the next one; after four started activities the run ends, where a phone would keep
            // going.
            for (int t = 0; t < 100 && next == null; t++) {
                run(50);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) break;
            // An activity of another app is neither opened nor shown, as it would be on a phone,
            // yet it still uses up one of the four turns.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(screen.getPackageName())) continue;
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            run(1500);
            show(screen);
            View user = screen.findViewById(R.id.txt_username);
            if (user == null || !login.contains(":")) continue;
            ((EditText) user).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.txt_pass)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.but_login).performClick();
            login = "";
        }
    }

    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("test.screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[AppStart] screen " + shown + ": " + screen.getClass().getSimpleName() + " -> " + png);
        System.out.println(text(root).trim());
    }

    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = ((EditText) v).getHint();
            if (t != null && t.length() > 0) sb.append("  ").append(t).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
