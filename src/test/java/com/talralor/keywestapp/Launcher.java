package com.talralor.keywestapp;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here (README: the start command). The normal test run
 * leaves it out. It starts the backend stand-in, lets the splash pass, prints what the main
 * screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Harness.backend();
        MainActivity_ main = Harness.launch().get();

        View screen = Harness.root(main);
        List<String> texts = new ArrayList<String>();
        Harness.texts(screen, texts);
        System.out.println("Main screen: " + texts);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        DialogFragment register = (DialogFragment) main.getFragmentManager().findFragmentByTag("registerFragment");
        if (register != null && register.getDialog() != null) {
            View dialog = register.getDialog().getWindow().getDecorView();
            texts.clear();
            Harness.texts(dialog, texts);
            System.out.println("Registration dialog: " + texts);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
