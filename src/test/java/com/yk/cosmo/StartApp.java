package com.yk.cosmo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.yk.cosmo.activity.TabHostActivity;
import com.yk.cosmo.activity.WelcomeActivity;

/**
 * The app's start, with Robolectric as the host: WelcomeActivity runs its splash, hands over to TabHostActivity,
 * whose home tab loads its content from the server stand-in. Each screen's visible texts are printed and a PNG of
 * it is saved under target/screens/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabHost.Tabs.class, RealTabHost.Host.class, RealTabHost.Spec.class, RealTabHost.Manager.class })
public class StartApp extends AppTestBase {

	@Test
	public void start() throws IOException {
		System.out.println("Server stand-in at " + System.getProperty("cosmo.server"));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show("1-welcome", welcome);
		idleFor(3000);
		Intent next = shadowOf(app).getNextStartedActivity();
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
		final Activity home = tabs.getLocalActivityManager().getActivity("tab_home");
		waitFor(() -> texts(home.getWindow().getDecorView()).size() > 10);
		idleFor(2000);
		show("2-home", tabs);
	}

	private void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + png.getAbsolutePath());
	}
}
