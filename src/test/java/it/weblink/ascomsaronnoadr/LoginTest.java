/*
 * Robolectric tests drive login, password recovery, registration and the Facebook and Google
 * sign-in pickers through the app's screens and check the results in three places: toasts, the
 * account QueryDB keeps on the device, and the backend's own HTTP answers. Each test starts from
 * openLogin or from the registration activity and then uses shared helpers. fill and type set text
 * fields, toast waits for one message and clears it, and pickDate drives the date dialog. request,
 * answer, pick and terms take each activity started for a result, act in it and feed its result
 * back to the caller. ProfileTest imports these package-visible helpers statically.
 */
package it.weblink.ascomsaronnoadr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.facebook.AccessToken;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import it.alessio.DB.QueryDB;
import it.alessio.Utility.HTTP;
import it.weblink.account.*;
import it.weblink.menu.ActivityMenu;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Address of an account the backend already holds: it logs in with password1 and shows the
	 * first name Mario, and registering it again is refused with email_in_use.
	 */
	static final String MARIO = "mario.rossi@example.com";

	@Test
	public void seededUserLogsInAndMenuShowsProfile() {
		ActivityMenu menu = openLogin();
		login(menu, MARIO, "password1");
		Host.waitFor(() -> "Mario".equals(Host.testo(menu, R.id.textProfileName)));
		// Success is checked on screen and in the stored credentials: QueryDB must hold the
		// address and the typed password, compared here joined by one space.
		assertEquals(MARIO + " password1", QueryDB.nickDaDB(menu) + " " + QueryDB.passwordDaDB(menu));
	}

	@Test
	public void passwordWithAmpersandAndPlusLogsIn() {
		ActivityMenu menu = openLogin();
		// The nanoTime suffix gives each run an address the backend has not seen before, so the
		// account creation below is not refused as a duplicate.
		String email = "amp" + System.nanoTime() + "@example.com";
		// The password is sent percent-encoded (%26 for &, %2B for +), so the account is created
		// with a&b+c1. The login screen must then send it so that both characters survive, and the
		// device stores it unchanged.
		assertEquals("OK", HTTP.sendGetRequest("/createfromdevice?username=" + email + "&password=a%26b%2Bc1&token=t&idapp=1"));
		login(menu, email, "a&b+c1");
		Host.waitFor(() -> "a&b+c1".equals(QueryDB.passwordDaDB(menu)));
	}

	@Test
	public void loginAndTermsRefuseEmptyFieldsWrongPasswordUnknownUserAndNoConnection() throws Exception {
		ActivityMenu menu = openLogin();
		// Each refusal is reached by fixing the previous one: empty email, then empty password,
		// then a wrong password, then an unknown address.
		login(menu, "", "");
		toast(menu, R.string.insert_email);
		login(menu, MARIO, "");
		toast(menu, R.string.insert_password);
		login(menu, MARIO, "wrong1");
		toast(menu, R.string.password_incorrect);
		// A wrong password clears only the password field, while an unknown address (checked
		// below) clears the email field.
		assertEquals("", Host.testo(menu, R.id.editLoginPassword));
		login(menu, "nobody@example.com", "password1");
		toast(menu, R.string.email_not_found);
		assertEquals("", Host.testo(menu, R.id.editLoginEmail));
		// The port is bound and then closed by try-with-resources, so no one listens on it.
		// Pointing http.proxyPort there makes connections through the proxy fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			login(menu, MARIO, "password1");
			toast(menu, R.string.connection_error);
			// While the backend is unreachable, the terms screen shows the same error toast and
			// finishes instead of showing its text.
			menu.findViewById(R.id.textTermini).performClick();
			Activity terms = Host.next(menu);
			toast(terms, R.string.connection_error);
			assertTrue(terms.isFinishing());
		} finally {
			// System properties are process-wide, so Host.backend runs in finally even when an
			// assertion above fails.
			Host.backend();
		}
		// None of the refused or failed attempts may leave an account saved on the device.
		assertTrue(QueryDB.seNonRegistrato(menu));
	}

	@Test
	public void passwordRecoveryMailsOnlyKnownAddresses() {
		ActivityMenu menu = openLogin();
		// The known address must get email_sent and the unknown one email_not_found. The dialog's
		// only view is the EditText for the address.
		for (String email : new String[] {MARIO, "nobody@example.com"}) {
			menu.findViewById(R.id.buttonLoginRecuperoPassword).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(email);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			toast(menu, email.equals(MARIO) ? R.string.email_sent : R.string.email_not_found);
		}
	}

	@Test
	public void registrationWithAcceptedTermsCreatesAccountAndShowsProfile() {
		ActivityMenu menu = openLogin();
		menu.findViewById(R.id.buttonRegistrati).performClick();
		Activity reg = Host.next(menu);
		String email = "reg" + System.nanoTime() + "@example.com";
		fill(reg, new int[] {R.id.editRegisterName, R.id.editRegisterEmail, R.id.editRegisterPassword, R.id.editRegisterRiPassword},
				"Anna", email, "secret1", "secret1");
		// Calendar.MAY is month 4 counted from zero, and the profile later shows the date as
		// 20/05/1990 (day/month/year).
		pickDate(reg, R.id.buttonSelectDateRegister, new GregorianCalendar(1990, Calendar.MAY, 20));
		reg.findViewById(R.id.buttonRegisterRegister).performClick();
		// The account is created only once the terms are accepted. The returned terms activity is
		// then checked for the policy text in its WebView.
		Activity terms = terms(reg, true);
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Privacy policy"));
		Host.waitFor(() -> "Anna".equals(Host.testo(menu, R.id.textProfileName)));
		assertEquals("20/05/1990", Host.testo(menu, R.id.textProfileDate));
		assertEquals(email, QueryDB.nickDaDB(menu));
		// The server must accept the new credentials directly, not only the device.
		assertEquals("OK", HTTP.sendGetRequest("/login?username=" + email + "&password=secret1"));
	}

	@Test
	public void registrationFiltersAndChecksFieldsInOrderNeedsTermsAndAFreeEmail() {
		Host.backend();
		Activity reg = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityRegistrazione.class));
		int[] ids = {R.id.editRegisterEmail, R.id.editRegisterPassword, R.id.editRegisterName, R.id.editRegisterTelephone, R.id.editRegisterAddress};
		// Each field filters as it is typed. Email and password drop spaces and punctuation ("ab-c
		// 12" becomes "abc12"), the name drops digits but keeps spaces, the phone keeps only
		// digits ("+39 333" becomes "39333"), and the address drops the comma.
		fill(reg, ids, "a b!c@x.it", "ab-c 12", "Anna2 Maria", "+39 333", "Via Roma, 5");
		String[] filtered = {"abc@x.it", "abc12", "Anna Maria", "39333", "Via Roma 5"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(filtered[i], Host.testo(reg, ids[i]));
		String email = "refused" + System.nanoTime() + "@example.com";
		int[] fields = {R.id.editRegisterEmail, R.id.editRegisterPassword, R.id.editRegisterRiPassword};
		// Row i pairs with toasts[i], and each row fixes the previous refusal. "abc12" is 5
		// characters, so it fails the length check, while "secret1" (7 characters) passes. A
		// mismatched repeat is refused, and a matching pair with no birth date fails on the date.
		String[][] values = {{"", "", ""}, {email, "", ""}, {email, "abc12", ""}, {email, "abc12", "abc12"}, {email, "secret1", "secret2"}, {email, "secret1", "secret1"}};
		int[] toasts = {R.string.insert_email, R.string.insert_password, R.string.reinsert_password, R.string.password_lenght,
				R.string.insert_two_correct_password, R.string.insert_birth};
		for (int i = 0; i < toasts.length; i++) {
			fill(reg, fields, values[i]);
			reg.findViewById(R.id.buttonRegisterRegister).performClick();
			toast(reg, toasts[i]);
		}
		// Today minus 18 years plus one day is one day short of 18, so registration must be
		// refused with errore_maggiorenne.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -18);
		c.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(reg, R.id.buttonSelectDateRegister, c);
		reg.findViewById(R.id.buttonRegisterRegister).performClick();
		toast(reg, R.string.errore_maggiorenne);
		// Taking the day back gives exactly 18 years, which is accepted and leads to the terms
		// screen.
		c.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(reg, R.id.buttonSelectDateRegister, c);
		reg.findViewById(R.id.buttonRegisterRegister).performClick();
		// Refusing the terms must not create the account; the final request confirms that this
		// address stays unknown to the server.
		terms(reg, false);
		// With terms accepted, an address already in use is refused with email_in_use and the
		// email field is cleared.
		type(reg, R.id.editRegisterEmail, MARIO);
		reg.findViewById(R.id.buttonRegisterRegister).performClick();
		terms(reg, true);
		toast(reg, R.string.email_in_use);
		assertEquals("", Host.testo(reg, R.id.editRegisterEmail));
		assertEquals("USERNAME NOT EXIST", HTTP.sendGetRequest("/login?username=" + email + "&password=secret1"));
	}

	@Test
	public void facebookAccountIsRegisteredAfterTermsAreAccepted() {
		ActivityMenu menu = openLogin();
		String email = "fb" + System.nanoTime() + "@example.com";
		// The arguments after the button are tag/value pairs typed into the picker's fields, so
		// "age_min", "21" sets the field tagged age_min to 21.
		pick(menu, R.id.login_button_facebook, "email", email, "first_name", "Carla", "last_name", "Verdi", "age_min", "21");
		terms(menu, true);
		Host.waitFor(() -> "Carla".equals(Host.testo(menu, R.id.textProfileName)));
		assertEquals(email, QueryDB.nickDaDB(menu));
	}

	@Test
	public void socialSignInRefusesMinorsAndRefusedTermsAndLogsInAnEmailInUse() {
		ActivityMenu menu = openLogin();
		String email = "g" + System.nanoTime() + "@example.com";
		pick(menu, R.id.login_button_facebook, "email", email, "age_min", "21");
		terms(menu, false);
		// Refusing the terms after a Facebook pick must leave no Facebook access token behind.
		assertNull(AccessToken.getCurrentAccessToken());
		pick(menu, R.id.login_button_facebook, "email", email, "age_min", "13");
		terms(menu, true);
		toast(menu, R.string.errore_maggiorenne);
		// The birthday is 1 January seventeen years before the current year, so the user is 17
		// throughout this year and counts as a minor.
		pick(menu, R.id.sign_in_button, "email", email, "given_name", "Dario", "birthday", (Calendar.getInstance().get(Calendar.YEAR) - 17) + "-01-01");
		terms(menu, true);
		toast(menu, R.string.errore_maggiorenne);
		// Google with an age_min of 30 passes the age check and registers the address as Dario.
		pick(menu, R.id.sign_in_button, "email", email, "given_name", "Dario", "family_name", "Neri", "age_min", "30");
		terms(menu, true);
		Host.waitFor(() -> "Dario".equals(Host.testo(menu, R.id.textProfileName)));
		menu.findViewById(R.id.buttonLogout).performClick();
		// Logout rebuilds the section; the wait ends once the Facebook button exists again.
		Host.waitFor(() -> menu.findViewById(R.id.login_button_facebook) != null);
		// The same address through Facebook with another first name still shows Dario. An address
		// already in use logs into its account rather than creating a new one.
		pick(menu, R.id.login_button_facebook, "email", email, "first_name", "Other", "age_min", "21");
		terms(menu, true);
		Host.waitFor(() -> "Dario".equals(Host.testo(menu, R.id.textProfileName)));
	}

	private static ActivityMenu openLogin() {
		ActivityMenu menu = StartApp.start();
		((ListView) menu.findViewById(R.id.lista_menu)).performItemClick(null, 6, 6);
		Host.waitFor(() -> Host.sezione(menu) instanceof FragmentLogin);
		return menu;
	}

	private static void login(Activity a, String email, String password) {
		fill(a, new int[] {R.id.editLoginEmail, R.id.editLoginPassword}, email, password);
		a.findViewById(R.id.buttonLoginLogin).performClick();
	}

	static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++)
			type(a, ids[i], values[i]);
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void toast(Activity a, int id) {
		// After a match the shadow is reset, so a later wait for the same message cannot be
		// satisfied by this old toast.
		Host.waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static void pickDate(Activity a, int button, Calendar c) {
		a.findViewById(button).performClick();
		// The main looper is idled so the click's posted work creates the dialog before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, and so is the month updateDate takes, so months pass
		// through unchanged.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This second idle runs the work the positive button posts, so the chosen date is applied
		// before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// an activity the app started for result: skips those started without one
	static Intent request(Activity a) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()).requestCode < 0) ;
		return r.intent;
	}

	static void answer(Activity a, Intent request, Activity from) {
		// The picker's own result code and intent are delivered to the requester. Idling the
		// looper then runs what its result handling posts.
		shadowOf(a).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(Activity a, int button, String... fields) {
		a.findViewById(button).performClick();
		Intent req = request(a);
		Activity picker = Host.start(req);
		// The step is 2 because fields holds tag/value pairs; an odd count would read past the end
		// of the array.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) picker.getWindow().getDecorView().findViewWithTag(fields[i])).setText(fields[i + 1]);
		// android.R.id.button1 is the platform's id for a dialog's positive button.
		picker.findViewById(android.R.id.button1).performClick();
		answer(a, req, picker);
	}

	private static Activity terms(Activity a, boolean accept) {
		Intent req = request(a);
		Activity t = Host.start(req);
		ViewGroup buttons = (ViewGroup) t.findViewById(R.id.layoutPulsanti);
		// The caller waits until the button row is visible, since clicking a hidden row would not
		// act.
		Host.waitFor(() -> buttons.getVisibility() == View.VISIBLE);
		// Child 1 of the button row accepts the terms and child 0 refuses them.
		buttons.getChildAt(accept ? 1 : 0).performClick();
		answer(a, req, t);
		return t;
	}
}
