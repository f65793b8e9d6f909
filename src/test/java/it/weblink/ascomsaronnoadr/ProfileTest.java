/*
 * Robolectric tests for the profile section of a newly created account. They cover field display
 * and edit dialogs with their input filters, the notification box, and a camera photo that is
 * cropped, scaled and uploaded. They also cover password change checks, logout, and leaving the
 * profile while its load is held. newUser creates the account on the server, and openProfile saves
 * its credentials on the device before starting the app, so drawer row 6 opens the profile.
 * profile reads the server's copy to confirm that edits arrived.
 */
package it.weblink.ascomsaronnoadr;

import static it.weblink.ascomsaronnoadr.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.HTTP;
import it.weblink.account.FragmentLogin;
import it.weblink.account.FragmentProfilo;
import it.weblink.menu.ActivityMenu;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileShowsUserAndNameDialogChangesIt() {
		ActivityMenu menu = openProfile(newUser());
		String shown = "";
		for (int id : new int[] {R.id.textProfileSurname, R.id.textProfileSex, R.id.textProfileDate, R.id.textProfilePhone, R.id.textProfileAddress})
			shown += Host.testo(menu, id) + ";";
		// These are the values newUser seeds, with gender M shown as Man.
		assertEquals("Neri;Man;02/03/1980;3470001111;Via Milano 3;", shown);
		edit(menu, R.id.textProfileName, "Marco");
		Host.waitFor(() -> "Marco".equals(Host.testo(menu, R.id.textProfileName)));
	}

	@Test
	public void fieldDialogsFilterAndSendChangesAndNotificationBoxSwitchesPush() {
		String email = newUser();
		ActivityMenu menu = openProfile(email);
		CheckBox box = (CheckBox) menu.findViewById(R.id.checkNotifiche);
		// The box starts checked, so the first click turns notifications off and the second turns
		// them back on. The device setting changes at once, while the server's notifyOk and the
		// box catch up later.
		for (boolean on : new boolean[] {false, true}) {
			box.performClick();
			assertEquals(on, GestionePush.ricevoNotifichePush(menu));
			Host.waitFor(() -> profile(email).getBoolean("notifyOk") == on && box.isChecked() == on);
		}
		int[] ids = {R.id.textProfileSurname, R.id.textProfilePhone, R.id.textProfileAddress};
		// The dialogs filter like registration: digits leave the surname, the phone keeps only
		// digits ("+39 02-1234" becomes "39021234"), and the address loses its comma.
		String[] typed = {"Bian4chi", "+39 02-1234", "Corso Italia, 7"}, shown = {"Bianchi", "39021234", "Corso Italia 7"};
		for (int i = 0; i < ids.length; i++) {
			edit(menu, ids[i], typed[i]);
			// Copied into effectively final locals so the lambda below can use the loop's values.
			String s = shown[i];
			int id = ids[i];
			Host.waitFor(() -> s.equals(Host.testo(menu, id)));
		}
		menu.findViewById(R.id.textProfileSex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) shadowOf(sex).getView()).setSelection(1);
		sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> "Woman".equals(Host.testo(menu, R.id.textProfileSex)));
		// Month 11 is December, since GregorianCalendar counts months from zero, so the server
		// must store 31/12/1975.
		pickDate(menu, R.id.textProfileDate, new GregorianCalendar(1975, 11, 31));
		Host.waitFor(() -> profile(email).getString("birth").equals("31/12/1975"));
	}

	@Test
	public void photoFromCameraIsCroppedScaledUploadedAndShown() throws Exception {
		String email = newUser();
		ActivityMenu menu = openProfile(email);
		// MediaScanner is registered under the MediaStore authority, so the app's calls to the
		// media provider reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		menu.findViewById(R.id.imageViewProfile).performClick();
		// Item 0 of the photo dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = request(menu);
		// The test acts as the camera: it writes a 400x300 PNG to the file URI the app passed as
		// EXTRA_OUTPUT.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result intent is empty because the photo exists only in that file.
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = request(menu);
		Activity cropper = Host.start(crop);
		cropper.findViewById(android.R.id.button1).performClick();
		answer(menu, crop, cropper);
		// The uploaded image's name on the server ends in _1. Once it is fetched, its size must be
		// 100x100, scaled down from 400x300.
		Host.waitFor(() -> profile(email).getString("image").endsWith("_1"));
		Bitmap up = BitmapFactory.decodeStream(new URL("http://profile-service.example" + profile(email).getString("image") + ".png").openStream());
		assertEquals("100x100", up.getWidth() + "x" + up.getHeight());
		ImageView image = (ImageView) menu.findViewById(R.id.imageViewProfile);
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 100);
		// The temporary camera file is deleted after the upload.
		assertFalse(shot.exists());
	}

	@Test
	public void passwordChangeChecksItsFieldsAndOldPasswordThenSavesTheNewOne() {
		String email = newUser();
		ActivityMenu menu = openProfile(email);
		menu.findViewById(R.id.textCambioPassword).performClick();
		Activity change = Host.next(menu);
		// cases[i] holds old, new and repeated passwords and pairs with toasts[i]. An empty new
		// password fails like an empty old one, and "secre" (5 characters) fails the length check.
		String[][] cases = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "secret2", ""}, {"secre", "secret2", "secret2"},
				{"secret1", "secret2", "secret3"}, {"wrong12", "secret2", "secret2"}};
		int[] toasts = {R.string.insert_password, R.string.insert_password, R.string.reinsert_password, R.string.password_lenght,
				R.string.insert_two_correct_password, R.string.password_incorrect};
		for (int i = 0; i < cases.length; i++) {
			changePassword(change, cases[i]);
			toast(change, toasts[i]);
		}
		// No refused attempt may close the screen.
		assertFalse(change.isFinishing());
		changePassword(change, "secret1", "secret2", "secret2");
		// A valid change closes the screen and updates both the device copy and the server.
		Host.waitFor(change::isFinishing);
		assertEquals("secret2", QueryDB.passwordDaDB(menu));
		assertEquals("OK", HTTP.sendGetRequest("/login?username=" + email + "&password=secret2"));
	}

	@Test
	public void logoutForgetsUserReRegistersDeviceAndShowsLogin() {
		String email = newUser();
		String token = GCMIntentService.getTokenID(RuntimeEnvironment.getApplication());
		// This deletes the account registered under the device token, so the checks below can
		// observe it being created again.
		HTTP.sendGetRequest("/LogInWithDelete?username=" + email + "&password=secret1&idapp=1&token=" + token + "&usernameToDelete=" + token);
		String device = "/login?username=" + token + "&password=passwordfittizia";
		assertEquals("USERNAME NOT EXIST", HTTP.sendGetRequest(device));
		ActivityMenu menu = openProfile(email);
		menu.findViewById(R.id.buttonLogout).performClick();
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentLogin);
		assertTrue(QueryDB.seNonRegistrato(menu));
		// Logout registers the device again under its token, so login with the token succeeds once
		// more.
		Host.waitFor(() -> "OK".equals(HTTP.sendGetRequest(device)));
	}

	@Test
	public void leavingProfileBeforeItsLoadEndsKeepsTheAppRunning() throws Exception {
		String email = newUser();
		// Credentials are saved before the app starts, so row 6 opens the profile and its load
		// request is held.
		QueryDB.salvaAccessoDB(RuntimeEnvironment.getApplication(), email, "secret1");
		ActivityMenu menu = StartApp.start();
		ListView sezioni = (ListView) menu.findViewById(R.id.lista_menu);
		Throwable[] errore = new Throwable[1];
		Thread lettura;
		try (Socket richiesta = Host.trattenuta(() -> {
			sezioni.performItemClick(null, 6, 6);
			shadowOf(Looper.getMainLooper()).idle();
		})) {
			// Finds the thread whose stack mentions FragmentProfilo, that is the profile load. If
			// there is none, get throws NoSuchElementException.
			lettura = Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.toString(t.getStackTrace()).contains("FragmentProfilo")).findFirst().get();
			// Any uncaught exception on that thread is recorded instead of being lost.
			lettura.setUncaughtExceptionHandler((t, e) -> errore[0] = e);
			sezioni.performItemClick(null, 0, 0);
			Host.waitFor(() -> !(Host.sezione(menu) instanceof FragmentProfilo));
			// The held request is answered only after the user has left the profile, so the load
			// finishes with no profile on screen.
			richiesta.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + profile(email)).getBytes());
		}
		// Joining waits for the load to end, so a crash it causes is recorded before the
		// assertion.
		lettura.join();
		assertNull(errore[0]);
	}

	private static String newUser() {
		// The backend must be reachable, since earlier code may have cut it off.
		Host.backend();
		String email = "p" + System.nanoTime() + "@example.com";
		HTTP.sendGetRequest("/createfromdevice?username=" + email + "&password=secret1&token=t&idapp=1");
		// Seeds every profile field that the display test reads back.
		HTTP.sendGetRequest("/editfromdevice?username=" + email + "&idapp=1&name=Luca&surname=Neri&gender=M&birth=02/03/1980&phone=3470001111&address=Via Milano 3");
		return email;
	}

	private static ActivityMenu openProfile(String email) {
		QueryDB.salvaAccessoDB(RuntimeEnvironment.getApplication(), email, "secret1");
		ActivityMenu menu = StartApp.start();
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, 6, 6);
		Host.waitFor(() -> "Luca".equals(Host.testo(menu, R.id.textProfileName)));
		return menu;
	}

	private static JSONObject profile(String email) {
		// Reads the profile straight from the server, independent of what the device shows.
		return JSON.getJSONobject("http://profile-service.example/service.svc/profiledetailforshop?username=" + email + "&idapp=1");
	}

	private static void edit(Activity a, int field, String value) {
		a.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void changePassword(Activity a, String... values) {
		fill(a, new int[] {R.id.edtOldPassword, R.id.edtNewPassword, R.id.edtNewPassword2}, values);
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.edtOldPassword).getParent()).getChildAt(3)).getChildAt(1).performClick();
	}

	// the system's media provider: Intent turns a camera's file:// output into the Uri a scan of the file gives
	public static class MediaScanner extends ContentProvider {
		/**
		 * Returns a bundle whose EXTRA_STREAM is a file URI built from the path passed as arg.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * The other provider methods do nothing and return empty results; only call is used.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
