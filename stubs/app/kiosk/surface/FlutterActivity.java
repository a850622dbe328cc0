package app.kiosk.surface;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterJNI;

/*
 * Stand-in for the Flutter embedding's activity. onCreate creates the engine stand-in and the
 * Flutter view, makes the view the content and hands the engine to configureFlutterEngine.
 */

public class FlutterActivity extends Activity {
    public FlutterJNI engine;
    public WindowInfoHost flutterView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterJNI();
        flutterView = new WindowInfoHost(this, engine);
        setContentView(flutterView);
        configureFlutterEngine(engine);
    }

    /** Where the app sets up its channels. */
    public void configureFlutterEngine(FlutterJNI engine) {
    }
}
