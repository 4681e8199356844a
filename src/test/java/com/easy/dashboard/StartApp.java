/*
 * Boots the app under Robolectric with native graphics and serves the sample files from a
 * StubServer for the class's lifetime. It seeds watch list 1 and its indicators in the
 * application, then waits for the server JSON before reading the screen. The expandable list is
 * walked group by group, with describe flattening each row into its cells, and the window is drawn
 * into a PNG.
 */
package com.easy.dashboard;

import static com.easy.dashboard.Harness.waitUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as a user opens it, in its host Robolectric, against the stand-in server on the
 * sample files of stubs/server/files, and prints the first screen. Run it with README's start
 * command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.serve(Paths.get("stubs/server/files"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void start() throws Exception {
        AppApplication app = AppApplication.getInstance();
        // Headlines reads a feed at a fixed address: the client reaches it through the stand-in.
        app.client.setProxy("127.0.0.1", server.port());
        // A user who has already put instruments in watch list 1 and chosen its indicators.
        app.watchListArray.addAll(Arrays.asList("EURUSD", "GBPUSD", "XAUUSD", "BTCUSD"));
        app.indicatorsArray_1.addAll(Arrays.asList("rsi", "sto", "cci", "trend", "macdsignal", "doji", "fractals"));

        MainActivity activity = Harness.startMain();
        // The list is read only once serverJSONObject has been set.
        waitUntil(() -> app.serverJSONObject != null);

        StringBuilder out = new StringBuilder("\n== " + activity.getSupportActionBar().getTitle() + " ==\n");
        ExpandableListView list = activity.findViewById(R.id.instrument_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Each group row is rendered as expanded with no recycled view, and its children
            // follow, indented by four spaces.
            out.append(describe(adapter.getGroupView(group, true, null, list))).append('\n');
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                out.append("    ").append(describe(adapter.getChildView(group, child, false, null, list))).append('\n');
            }
        }
        out.append(((TextView) activity.findViewById(R.id.last_updated)).getText()).append('\n');
        System.out.println(out);

        View root = activity.getWindow().getDecorView();
        // The path is relative to the working directory; a missing target folder throws an
        // IOException that fails the test, since only RuntimeException is caught.
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            // A window that has not been laid out has zero width or height, and createBitmap then
            // throws IllegalArgumentException, which the catch turns into a printed line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            System.out.println("Screenshot: target/start-screen.png");
        } catch (RuntimeException e) {
            System.out.println("No screenshot here: " + e);
        }
    }

    /** A row as its cells: texts with their background colour, images with their centre colour. */
    private static String describe(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String cell = text.getText().toString();
            // Colour is added only for a ColorDrawable that is not fully transparent; masking with
            // 0xFFFFFF drops alpha, so 0xFF24D34E prints as [#24D34E].
            if (text.getBackground() instanceof ColorDrawable && ((ColorDrawable) text.getBackground()).getAlpha() > 0) {
                cell += String.format(" [#%06X]", ((ColorDrawable) text.getBackground()).getColor() & 0xFFFFFF);
            }
            return cell;
        }
        if (view instanceof ImageView) {
            // A non-null drawable must be a BitmapDrawable or the cast throws.
            Bitmap image = ((ImageView) view).getDrawable() == null ? null
                    : ((android.graphics.drawable.BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // Samples the pixel at half width and half height, for example (8, 8) in a 16 by 16
            // image, and prints its RGB without alpha.
            return image == null ? "(no image)" : String.format("(image #%06X)", image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);
        }
        StringBuilder row = new StringBuilder();
        // A view that is neither TextView, ImageView nor ViewGroup yields an empty string;
        // children are described recursively and joined with " | ".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            row.append(i == 0 ? "" : " | ").append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return row.toString();
    }
}
