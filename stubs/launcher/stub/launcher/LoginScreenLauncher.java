// Stand-in for the phone: README's start command. It starts the backend stand-in on localhost,
// launches the app's launcher activity (LoginActivity) under Robolectric, prints the texts its
// screen shows and saves a screenshot to target/login-screen.png.
package stub.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.myapplication.LoginActivity;
import com.example.myapplication.Tool.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreenLauncher {
    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0),
                new File(System.getProperty("backend.data", "stubs/backend/data.json")),
                new File(System.getProperty("backend.uploads", "target/uploads")));
        System.setProperty(RetrofitClient.SERVER_URL_SETTING, server.baseUrl());
        System.out.println("backend stand-in: " + server.baseUrl());
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Waits at most 250 rounds of 20 ms (about 5 seconds), running queued main-looper
            // tasks each round, for the project list to fill; if it stays empty, the screen is
            // still printed and captured.
            for (int i = 0; i < 250 && activity.projectList.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + activity.getTitle() + " ==");
            print(activity.getWindow().getDecorView());
            System.out.println("项目列表: " + activity.projectList);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/login-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
