package com.garrefen.interpret;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program the way its launcher does, against the stand-in server, and writes a picture
 * of the screen that opens to target/start-screen.png (README: "Run the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /**
     * Each run gets a fresh server and fresh app singletons.
     */
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void startAndShowFirstScreen() throws IOException {
        Activity screen = app.launch();
        View root = screen.getWindow().getDecorView();
        // The qualifiers give a 360x640dp screen at xhdpi (density 2), so the picture is 720x1280
        // px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory; an IOException is thrown if
        // target/ is missing there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getClass().getSimpleName() + ": picture in target/start-screen.png");
    }
}
