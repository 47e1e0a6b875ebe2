/*
 * The start (not app code): runs the app on Robolectric as a device would, prints what its main
 * screen shows and writes a screenshot to target/start-phone.png or target/start-tablet.png.
 * Run: mvn test -Dtest=Start (phone), mvn test -Dtest=Start -Dqualifiers=sw800dp-w1280dp-h800dp-land
 * (tablet).
 */
package nl.dordator.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import nl.dordator.pmkit.Looper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Activity main = Device.start();
        // Pictures load on their own threads after the list: a second for them to show.
        final long end = System.currentTimeMillis() + 1000;
        Looper.idleUntil(() -> System.currentTimeMillis() >= end);
        String form = main.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";

        System.out.println("== " + main.getClass().getSimpleName() + " (" + form + ")");
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                System.out.println("panel: " + fragment.getClass().getSimpleName());
            }
        }
        View screen = main.getWindow().getDecorView();
        print(screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + form + ".png");
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getPath());
    }

    /** The shown texts, with each list's rows indented below it. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + "list " + view.getResources().getResourceEntryName(view.getId()) + ", "
                    + list.getCount() + " rows:");
            indent += "    ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
