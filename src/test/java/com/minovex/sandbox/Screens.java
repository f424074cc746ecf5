/*
 * Collects the trimmed text of every visible TextView under a view, depth first and in child
 * order, and prints it next to a PNG snapshot of an activity's window. show walks the decor view
 * through texts and then draws that same view into a bitmap, so the printed texts and the saved
 * picture come from one state of the view tree.
 */
package com.minovex.sandbox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Prints the texts a screen shows and saves a picture of it under target/screens/. */
public final class Screens {

    private Screens() {
    }

    /**
     * The list follows the order collect visits views: a parent before its children, and children
     * by index. It is empty when the root itself is not visible.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside an invisible
        // container are skipped even when their own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank and whitespace-only texts are dropped, and kept texts are trimmed, so "  Play
            // " is listed as "Play".
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // Before layout the decor view measures 0 by 0, and Bitmap.createBitmap rejects a zero
        // size, so each side is at least 1 pixel.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream below
        // throws the IOException this method declares.
        dir.mkdirs();
        // The path is relative to the working directory, and a second call with the same name
        // overwrites the earlier picture.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
