/*
 * Robolectric tests that drive the account screens through the activity and test server inherited
 * from RunningApp, just as a user would: open the sliding menu, type into fields, press buttons,
 * answer dialogs. Each helper that clicks also calls idle(1500), so the app's posted work runs
 * before the next check. The tests then check the fragments in the two overlay containers, the
 * user fields in Globals and the passwords the server holds. Every test starts from the login
 * screen and makes fresh addresses with newEmail, so users left on the server by earlier tests
 * never clash.
 */
package com.ralnetra.android.hotelfinder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ralnetra.android.hotelfinder.globals.Globals;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 22-26: sign up, log in (e-mail, Facebook, Google), recover a password, edit the profile, log out. */
public class AccountJobsTest extends RunningApp {

	/**
	 * Static, so it keeps counting across the test methods; with System.nanoTime it keeps each
	 * address unique.
	 */
	private static int sUsers;

	@Test
	public void signUpJob() throws Exception {
		openLogin();
		String ann = newEmail();
		String bob = newEmail();
		// DatePicker months count from zero, so 2 is March: this date reaches the server as
		// 1962-03-15.
		signUp(ann, "Ann Lee", true, 1962, 2, 15, photo(Color.RED));
		signUp(bob, "Bob Roe", false, 1958, 10, 3, null);

		// The server makes each password, so the two users get different ones.
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentLogin);
		assertNotNull(server.getPassword(ann));
		assertNotNull(server.getPassword(bob));
		assertNotEquals(server.getPassword(ann), server.getPassword(bob));
	}

	@Test
	public void logInWithPasswordJob() throws Exception {
		openLogin();
		String ann = newEmail();
		// Saved here and restored in the finally block, so later tests keep the device's time
		// zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			// A device east of UTC: the birth date still reaches the server as that date.
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
			signUp(ann, "Ann Lee", true, 1962, 2, 15, photo(Color.BLUE));
			// The spaces around the address are dropped before it is stored, since
			// Globals.userEmail must equal it exactly.
			logIn(" " + ann + " ", server.getPassword(ann));
		} finally {
			TimeZone.setDefault(zone);
		}

		assertTrue(Globals.userBirthdate, Globals.userBirthdate.startsWith("1962-03-15"));
		assertLoggedIn();
		assertEquals(ann, Globals.userEmail);
		assertTrue(Globals.userToken.startsWith("user-"));
		View profile = fragment(R.id.menu_item_overlay).getView();
		assertEquals(ann, text(profile, R.id.email_address));
		// A user who signed up with an e-mail cannot edit it on the profile.
		assertFalse(profile.findViewById(R.id.email_address).isEnabled());
		assertEquals("Ann Lee", text(profile, R.id.name));
		// Position 1 is the one signUp picks for female.
		assertEquals(1, ((Spinner) profile.findViewById(R.id.gender)).getSelectedItemPosition());
		DatePicker birthdate = profile.findViewById(R.id.birthdate);
		// All three date parts in one number: 1962 * 10000 + 2 * 100 + 15 = 19620215, the month
		// again counted from zero.
		assertEquals(1962 * 10000 + 2 * 100 + 15, birthdate.getYear() * 10000 + birthdate.getMonth() * 100 + birthdate.getDayOfMonth());
		awaitPhoto(profile);
	}

	@Test
	public void logInWithFacebookAndGoogle() throws Exception {
		openLogin();
		click(fragment(R.id.menu_item_overlay).getView(), R.id.facebook);
		await(() -> fragment(R.id.menu_item_overlay) instanceof FragmentProfile);
		assertLoggedIn();
		// A Facebook login gives a user token but no e-mail.
		assertNull(Globals.userEmail);
		String facebookToken = Globals.userToken;
		assertTrue(facebookToken.startsWith("user-"));
		logOut();

		// One Google account with a stored token for the "oauth2:email" scope, so the token
		// request finds this account and gets its token back without a consent screen.
		AccountManager accounts = AccountManager.get(activity);
		Account account = new Account("ann@gmail.example", "com.google");
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, "oauth2:email", "google-token-" + newEmail());
		menu(R.id.f_menu_login);
		click(fragment(R.id.menu_item_overlay).getView(), R.id.google);
		await(() -> fragment(R.id.menu_item_overlay) instanceof FragmentProfile);
		assertLoggedIn();
		assertTrue(Globals.userToken.startsWith("user-"));
		// A new user, not the Facebook one.
		assertNotEquals(facebookToken, Globals.userToken);
	}

	@Test
	public void recoverPasswordJob() throws Exception {
		openLogin();
		String ann = newEmail();
		String bob = newEmail();
		signUp(ann, "Ann Lee", true, 1962, 2, 15, null);
		signUp(bob, "Bob Roe", false, 1966, 5, 1, null);
		String annBefore = server.getPassword(ann);
		String bobBefore = server.getPassword(bob);

		recover(ann);
		// Recovery reuses the sign-up success message; afterwards the recovery screen is closed
		// and the login screen remains.
		expectDialog(R.string.sign_up_success);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentLogin);
		assertNull(fragment(R.id.menu_sub_item_overlay));
		recover(bob);
		expectDialog(R.string.sign_up_success);

		// Each recovery gives that user a new password, and the new one works.
		assertNotEquals(annBefore, server.getPassword(ann));
		assertNotEquals(bobBefore, server.getPassword(bob));
		logIn(ann, server.getPassword(ann));
		assertLoggedIn();
	}

	@Test
	public void editProfileJob() throws Exception {
		openLogin();
		String ann = newEmail();
		signUp(ann, "Ann Lee", true, 1962, 2, 15, photo(Color.GREEN));
		logIn(ann, server.getPassword(ann));
		View profile = fragment(R.id.menu_item_overlay).getView();
		String oldImage = Globals.userImageUrl;
		awaitPhoto(profile);

		// Spaces at the ends are dropped and the quotes and hyphen kept, as the assert below
		// shows.
		type(profile, R.id.name, "  Ann \"Lee\"-Smith ");
		((Spinner) profile.findViewById(R.id.gender)).setSelection(0);
		((DatePicker) profile.findViewById(R.id.birthdate)).updateDate(1991, 6, 30);
		click(profile, R.id.send);
		// A successful save closes the profile screen.
		await(() -> fragment(R.id.menu_item_overlay) == null);

		assertEquals("Ann \"Lee\"-Smith", Globals.userName);
		// Spinner position 0 is stored as gender 1, so the position and the Globals value are not
		// the same number.
		assertEquals(1, Globals.userGender);
		assertEquals(ann, Globals.userEmail);
		assertNotNull(Globals.userImageUrl);
		// After the save the user has an image address that differs from the earlier one.
		assertNotEquals(oldImage, Globals.userImageUrl);
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarNormal);

		menu(R.id.f_menu_profile);
		profile = fragment(R.id.menu_item_overlay).getView();
		assertEquals("Ann \"Lee\"-Smith", text(profile, R.id.name));
		assertEquals(0, ((Spinner) profile.findViewById(R.id.gender)).getSelectedItemPosition());
		DatePicker birthdate = profile.findViewById(R.id.birthdate);
		// 1991 * 10000 + 6 * 100 + 30 = 19910630, month counted from zero.
		assertEquals(1991 * 10000 + 6 * 100 + 30, birthdate.getYear() * 10000 + birthdate.getMonth() * 100 + birthdate.getDayOfMonth());
		awaitPhoto(profile);
		// Cancel closes the profile with no dialog.
		click(profile, R.id.cancel);
		assertNull(fragment(R.id.menu_item_overlay));
	}

	@Test
	public void logOutJob() throws Exception {
		openLogin();
		String ann = newEmail();
		signUp(ann, "Ann Lee", true, 1962, 2, 15, null);
		logIn(ann, server.getPassword(ann));
		String userToken = Globals.userToken;

		logOut();
		// Logging out fetches a new anonymous token rather than only clearing the user.
		assertTrue(Globals.userToken.startsWith("anon-"));
		assertNotEquals(userToken, Globals.userToken);
		assertNull(Globals.userEmail);
		assertEquals("anonymous", Globals.userName);
		assertNull(fragment(R.id.menu_item_overlay));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.f_menu_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.f_menu_profile).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.f_menu_logout).getVisibility());
	}

	/** The e-mail and password checks of the login screen and the server's answers as the code maps them. */
	@Test
	public void logInMistakes() throws Exception {
		openLogin();
		String ann = newEmail();
		signUp(ann, "Ann Lee", true, 1962, 2, 15, null);
		// Row i pairs an e-mail and password with expected[i], the dialog's title and message. The
		// first three rows are refused on the phone; the last two get the server's answers, a
		// wrong password and an unknown user.
		String[][] cases = {
				{"ann.example", "secret"},
				{ann, ""},
				{"ann@x", "secret"},
				{ann, server.getPassword(ann) + "x"},
				{"nobody-" + ann, "secret"},
		};
		int[][] expected = {
				{R.string.app_name, R.string.incorrect_email},
				{R.string.app_name, R.string.incorrent_password},
				{R.string.app_name, R.string.incorrect_email},
				{R.string.app_name, R.string.incorrent_password},
				{R.string.login_failed, R.string.please_check_your_account_information},
		};
		// A failed login leaves the login screen open, so each case types into it again.
		for (int i = 0; i < cases.length; i++) {
			View login = fragment(R.id.menu_item_overlay).getView();
			type(login, R.id.email_value, cases[i][0]);
			type(login, R.id.password_value, cases[i][1]);
			click(login, R.id.login);
			AlertDialog dialog = expectDialog(expected[i][1]);
			assertEquals(activity.getString(expected[i][0]), shadowOf(dialog).getTitle().toString());
		}
		// None of the cases logged in.
		assertFalse(Globals.userToken.startsWith("user-"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.f_menu_login).getVisibility());
	}

	/** Sign-up and password-recovery mistakes: a bad e-mail on the phone and at the server, a taken one, an unknown one. */
	@Test
	public void signUpAndRecoveryMistakes() throws Exception {
		openLogin();
		String ann = newEmail();
		signUp(ann, "Ann Lee", true, 1962, 2, 15, null);
		String password = server.getPassword(ann);

		// Two addresses the phone refuses and one already on the server.
		for (String email : new String[] {"@x.example", "ann@x", ann}) {
			click(fragment(R.id.menu_item_overlay).getView(), R.id.sign_up);
			View signUp = fragment(R.id.menu_sub_item_overlay).getView();
			DatePicker birthdate = signUp.findViewById(R.id.birthdate);
			// The picker stops at today: asking for next year leaves the year unchanged.
			int today = birthdate.getYear();
			birthdate.updateDate(today + 1, birthdate.getMonth(), birthdate.getDayOfMonth());
			assertEquals(today, birthdate.getYear());
			type(signUp, R.id.email_address, email);
			click(signUp, R.id.sign_up);
			expectDialog(email.equals(ann) ? R.string.email_already_registered : R.string.incorrect_email);
			assertTrue(fragment(R.id.menu_sub_item_overlay) instanceof FragmentSignUp);
			// Closing the sign-up screen returns to the login screen for the next address.
			click(fragment(R.id.top_bar).getView(), R.id.f_top_bar_menu_item_close);
		}
		// No failed sign-up touched the existing user.
		assertEquals(password, server.getPassword(ann));

		// The refused address leaves the recovery screen open, so the next address is typed into
		// the same screen.
		recover("ann@");
		expectDialog(R.string.incorrect_email);
		type(fragment(R.id.menu_sub_item_overlay).getView(), R.id.email, "nobody-" + ann);
		click(fragment(R.id.menu_sub_item_overlay).getView(), R.id.send);
		// An unknown address gets the internal error dialog and the recovery screen stays.
		expectDialog(R.string.iternal_error);
		assertTrue(fragment(R.id.menu_sub_item_overlay) instanceof FragmentPasswordRecovery);
		assertEquals(password, server.getPassword(ann));
	}

	/** A profile without an e-mail (a Facebook user): the e-mail can be typed, is checked here and at the server. */
	@Test
	public void profileWithoutEmail() throws Exception {
		openLogin();
		click(fragment(R.id.menu_item_overlay).getView(), R.id.facebook);
		await(() -> fragment(R.id.menu_item_overlay) instanceof FragmentProfile);
		View profile = fragment(R.id.menu_item_overlay).getView();
		// With no e-mail yet, the field is empty and can be edited.
		assertTrue(profile.findViewById(R.id.email_address).isEnabled());
		assertEquals("", text(profile, R.id.email_address));

		// An empty e-mail is refused before any request.
		click(profile, R.id.send);
		expectDialog(R.string.incorrect_email);
		type(profile, R.id.email_address, "ann@x");
		click(profile, R.id.send);
		// This address gets past the profile's own check, and the server's refusal comes in a
		// dialog that cannot be cancelled; no e-mail is stored.
		AlertDialog failed = expectDialog(R.string.iternal_error, false);
		assertFalse(shadowOf(failed).isCancelable());
		assertNull(Globals.userEmail);

		String bob = newEmail();
		// Trimmed before it is saved, as the next assert shows.
		type(profile, R.id.email_address, " " + bob + " ");
		type(profile, R.id.name, "Bob Roe");
		click(profile, R.id.send);
		await(() -> fragment(R.id.menu_item_overlay) == null);
		assertEquals(bob, Globals.userEmail);
		assertEquals("Bob Roe", Globals.userName);
		menu(R.id.f_menu_profile);
		// Once an e-mail is saved, the field is locked.
		assertFalse(fragment(R.id.menu_item_overlay).getView().findViewById(R.id.email_address).isEnabled());
	}

	// ---------------------------------------------------------------------------------------------

	private static String newEmail() {
		return "user" + (++sUsers) + "." + System.nanoTime() + "@mail.example";
	}

	private static Bitmap photo(int color) {
		// A small bitmap of one color, used as the chosen photo.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private Fragment fragment(int containerId) {
		// The fragment shown in the given container, or null when none is.
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	private static String text(View root, int id) {
		return ((EditText) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) {
		// performClick returns true only when a click listener ran.
		assertTrue(root.findViewById(id).performClick());
		idle(1500);
	}

	/** Opens the sliding menu with the top bar's Menu button and clicks one of its items. */
	private void menu(int itemId) {
		View topBar = fragment(R.id.top_bar).getView();
		View menuButton = topBar.findViewById(R.id.f_top_bar_normal_menu);
		// The top bar in place decides which Menu button is there.
		click(topBar, menuButton != null ? R.id.f_top_bar_normal_menu : R.id.f_top_bar_menu_item_menu);
		View item = activity.findViewById(itemId);
		// Only items shown for the current login state can be clicked.
		assertTrue(item.isShown() && item.isClickable());
		click(item, itemId);
	}

	private void openLogin() {
		menu(R.id.f_menu_login);
		assertTrue(fragment(R.id.menu_item_overlay) instanceof FragmentLogin);
	}

	private AlertDialog expectDialog(int messageId) throws Exception {
		return expectDialog(messageId, true);
	}

	/** Waits for the app's dialog, checks its message and presses its button. */
	private AlertDialog expectDialog(int messageId, boolean cancelable) throws Exception {
		// Waits until the newest dialog is up, as it may come after a request.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
		assertEquals(cancelable, shadowOf(dialog).isCancelable());
		// Pressing the neutral button must close the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(1500);
		assertFalse(dialog.isShowing());
		return dialog;
	}

	/**
	 * Signs up from the login screen and dismisses the success dialog, back on the login screen. The
	 * birth date picker stops at its first date, "today" by the framework's clock, which Robolectric
	 * starts at 1970-01-01: birth dates here are earlier.
	 */
	private void signUp(String email, String name, boolean female, int year, int month, int day, Bitmap photo) throws Exception {
		click(fragment(R.id.menu_item_overlay).getView(), R.id.sign_up);
		View signUp = fragment(R.id.menu_sub_item_overlay).getView();
		if (photo != null) {
			click(signUp, R.id.photo);
			// The photo button starts a chooser for a result; the test answers it with the bitmap
			// in the "data" extra.
			ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
			shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			idle(100);
			// The add-photo hint is hidden once a photo is set.
			assertEquals(View.GONE, signUp.findViewById(R.id.add_photo).getVisibility());
		}
		type(signUp, R.id.email_address, email);
		type(signUp, R.id.name, name);
		((Spinner) signUp.findViewById(R.id.gender)).setSelection(female ? 1 : 0);
		((DatePicker) signUp.findViewById(R.id.birthdate)).updateDate(year, month, day);
		click(signUp, R.id.sign_up);
		expectDialog(R.string.sign_up_success);
		// The sign-up screen is gone and the menu-item top bar is shown.
		assertNull(fragment(R.id.menu_sub_item_overlay));
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarMenuItem);
	}

	private void logIn(String email, String password) throws Exception {
		View login = fragment(R.id.menu_item_overlay).getView();
		type(login, R.id.email_value, email);
		type(login, R.id.password_value, password);
		click(login, R.id.login);
		// A login counts as done only when the profile screen replaces the login screen.
		await(() -> fragment(R.id.menu_item_overlay) instanceof FragmentProfile);
	}

	private void recover(String email) {
		// Opens the recovery screen over the login screen.
		click(fragment(R.id.menu_item_overlay).getView(), R.id.click_here);
		View recovery = fragment(R.id.menu_sub_item_overlay).getView();
		type(recovery, R.id.email, email);
		click(recovery, R.id.send);
	}

	private void logOut() throws Exception {
		menu(R.id.f_menu_logout);
		// Waits for the menu to show Login again, then idles so the rest of the logout runs before
		// the overlay is checked.
		await(() -> activity.findViewById(R.id.f_menu_login).getVisibility() == View.VISIBLE);
		idle(1500);
		assertNull(fragment(R.id.menu_item_overlay));
	}

	private void assertLoggedIn() {
		assertEquals(View.GONE, activity.findViewById(R.id.f_menu_login).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.f_menu_profile).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.f_menu_logout).getVisibility());
		assertTrue(fragment(R.id.top_bar) instanceof FragmentTopBarMenuItem);
	}

	private static void awaitPhoto(View profile) throws Exception {
		ImageView photo = profile.findViewById(R.id.photo);
		// The photo arrives later, so this waits for a drawable.
		await(() -> photo.getDrawable() != null);
		assertEquals(View.GONE, profile.findViewById(R.id.add_photo).getVisibility());
	}
}
