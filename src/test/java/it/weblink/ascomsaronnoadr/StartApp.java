/*
 * main runs the single test through JUnit, so the walk can be launched as a program; start, which
 * StartTest reuses, passes each activity to Host.next until one is an ActivityMenu and returns
 * only once the menu's content fragment exists.
 */
package it.weblink.ascomsaronnoadr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.weblink.menu.ActivityMenu;

/** The start (README): runs the app under Robolectric from SplashScreen to ActivityMenu and prints what is on screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		// Each failure's trace is printed first, then the exit code is 0 only when the test passed
		// and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** From the launcher activity to the main menu with its first section, as on a device. */
	public static ActivityMenu start() {
		Host.backend();
		Activity a = Robolectric.buildActivity(SplashScreen.class).setup().get();
		while (!(a instanceof ActivityMenu)) a = Host.next(a);
		final ActivityMenu menu = (ActivityMenu) a;
		// Without this wait the menu could be returned before its first section is attached, and
		// StartTest's FragmentHome check would find no fragment.
		Host.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.contenuto_menu) != null);
		return menu;
	}

	@Test
	public void run() {
		// Turns off CloseGuard's reports of resources left unclosed.
		dalvik.system.CloseGuard.setEnabled(false);
		ActivityMenu menu = start();
		System.out.println("== " + menu.getClass().getSimpleName() + " ==");
		print(menu.getWindow().getDecorView());
		// This is null when no dialog was ever shown, and isShowing skips one that was already
		// dismissed.
		android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) {
			System.out.println("-- dialog --");
			print(dialogo.getWindow().getDecorView());
		}
		ListAdapter sezioni = ((ListView) menu.findViewById(R.id.lista_menu)).getAdapter();
		System.out.println("-- sections --");
		for (int i = 0; i < sezioni.getCount(); i++) System.out.println(i + " " + sezioni.getItem(i));
	}

	private static void print(View v) {
		// An invisible or gone view hides its whole subtree, so none of its texts are printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
