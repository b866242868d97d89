package pl.selvalor.ksnavicon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The README's start command (not part of the test suite: its name matches no surefire pattern, it
 * runs only when named with -Dtest=AppStart). Robolectric creates the manifest's Application; the
 * host then starts the manifest's launcher activity and whatever that asks for, prints what the
 * screen on top shows and saves it as a picture under the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.launch();
        Activity top = host.top();
        String screen = AppHost.describe(top);

        File dir = buildDir();
        File text = new File(dir, "start-screen.txt");
        File picture = new File(dir, "start-screen.png");
        Files.write(text.toPath(), screen.getBytes(StandardCharsets.UTF_8));
        savePicture(top, picture);

        System.out.println();
        System.out.println(screen);
        System.out.println("Screenshot: " + picture.getPath());
    }

    private static void savePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The build folder, read from the Robolectric config the build writes (its resource apk lives there). */
    private static File buildDir() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppStart.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File dir = new File(config.getProperty("android_resource_apk")).getParentFile();
        dir.mkdirs();
        return dir;
    }
}
