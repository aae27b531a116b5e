// The start: `mvn -B test -Dtest=StartApp` starts the server stand-in, points the app at it (api.url),
// launches the activity that the manifest's launcher intent names under Robolectric and saves what it
// shows to target/start-screen.png. It is not one of the tests (Surefire's patterns leave it out).
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AppServerStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
  @Test
  @SuppressWarnings("unchecked")
  public void start() throws Exception {
    AppServerStub server = new AppServerStub().start(0);
    System.setProperty("api.url", server.url());
    System.out.println("Server stand-in at " + server.url());
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/start-screen.png");
    server.stop();
  }
}
