package com.ixsaren.RE21;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start: the host's part (the device, the game server's game/version document), then
 * the launcher activity found through the manifest, followed while it runs. Each screen reached
 * is printed and saved as target/&lt;screen&gt;.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Map<String, Object> version = new HashMap<>();
        version.put("number", 66);
        // The version document is set before any activity starts, so the launch's check finds it.
        FirebaseFirestore.getInstance().collection("game").document("version").set(version);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity is taken from the manifest's launch intent, so the test follows whichever
        // activity it names.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show(screen);
        // Fifteen one-second steps. A step shows a screen only when the current one has started
        // another.
        for (int second = 0; second < 15; second++) {
            runFor(1000);
            Activity next = follow(screen);
            if (next != null) show(screen = next);
        }
    }

    private static void show(Activity screen) throws Exception {
        System.out.println(screen.getClass().getSimpleName());
        // Two more seconds let the new screen lay out and settle before it is drawn.
        runFor(2000);
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations are drawn at the window's drawing time, which nothing here advances: it is
        // set to now, so that each shows where it stands.
        Object attachInfo = field(View.class, "mAttachInfo").get(root);
        field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
        root.draw(new Canvas(bitmap));
        // The target folder must exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Throws NoSuchFieldException if the platform's class has no field of that name.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
