/*
 * Robolectric tests for the member side: login reached from Catnavigation's menu, the login field
 * checks, the forgotten-password dialogs, registration, the member's post form and its overflow
 * menu with profile, logout and the notification switch. Server replies are canned in replies, and
 * sent form fields are read back with form. loggedIn is the shared setup; it leaves login pointing
 * at User_Login with Insert_Member_Post shown for member 7. The session and user id live in
 * preferences "MyPrefs", and the notification setting lives in "MyPrefr".
 */
package com.ixvoro.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MembersTest extends AppTest {
    /**
     * The User_Login activity under test. error, shown and prefs all read from it, so it must be
     * set before they are used.
     */
    User_Login login;

    /**
     * Sets the text directly, without key events.
     */
    void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the field's error message, or null when the field has none.
     */
    String error(int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    Fragment shown() {
        return login.getSupportFragmentManager().findFragmentById(R.id.nav_fra);
    }

    SharedPreferences prefs(String name) {
        return login.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Catnavigation's menu item Login -> User_Login -> a successful login as member 7. */
    Insert_Member_Post loggedIn() throws Exception {
        // Catnavigation loads the dashboard on start, so categories need a reply too. The login
        // reply with id 7 makes this member 7.
        replies.put("categories.php", BrowsingTest.CATEGORIES);
        replies.put("login.php", "{\"id\":\"7\"}");
        Catnavigation start = Robolectric.buildActivity(Catnavigation.class).setup().get();
        start.onOptionsItemSelected(new RoboMenuItem(R.id.login));
        // The Login menu item only starts an activity; the test builds User_Login from that
        // started intent.
        login = Robolectric.buildActivity(User_Login.class, shadowOf(start).getNextStartedActivity()).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.usermobile, "9876543210");
        type(root, R.id.userpassword, "secret1");
        tap(root, R.id.login_insert);
        // Waits until the post form replaces what nav_fra held.
        waitUntil(() -> shown() instanceof Insert_Member_Post);
        return (Insert_Member_Post) shown();
    }

    @Test
    public void loginSavesTheSessionAndShowsThePostForm() throws Exception {
        loggedIn();
        Map<String, String> form = form("login.php");
        // The login request carries the typed mobile and password. Success stores session "true"
        // and user id "7" and hides the login card.
        assertEquals("9876543210", form.get("mobile"));
        assertEquals("secret1", form.get("password"));
        assertEquals("true", prefs("MyPrefs").getString("session", null));
        assertEquals("7", prefs("MyPrefs").getString("user_id", null));
        assertEquals(View.GONE, login.findViewById(R.id.card_container).getVisibility());
        DataBase dataBase = new DataBase(login);
        // The member id is also written to DataBase's like_count table.
        Cursor cursor = dataBase.getReadableDatabase().rawQuery("SELECT member_id FROM like_count", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("7", cursor.getString(0));
        cursor.close();
        dataBase.close();
    }

    @Test
    public void loginChecksFieldsInOrderAndReportsAWrongPassword() throws Exception {
        login = Robolectric.buildActivity(User_Login.class).setup().get();
        View root = login.getWindow().getDecorView();
        tap(root, R.id.login_insert);
        // An empty submit flags only the mobile field; the password is checked only once a mobile
        // is entered.
        assertEquals("Add Mobile no.", error(R.id.usermobile));
        assertNull(error(R.id.userpassword));
        type(root, R.id.usermobile, "9876543210");
        tap(root, R.id.login_insert);
        assertEquals("Add Password", error(R.id.userpassword));
        // A "false" reply means wrong credentials. It toasts, keeps the card visible and stores no
        // session, so the default "false" is read back.
        replies.put("login.php", "false");
        type(root, R.id.userpassword, "wrong");
        tap(root, R.id.login_insert);
        waitUntil(() -> "Please Correct Mobile no. or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.card_container).getVisibility());
        assertEquals("false", prefs("MyPrefs").getString("session", "false"));
    }

    @Test
    public void forgotPasswordChecksTheEmailThenOpensTheOtpDialog() throws Exception {
        login = Robolectric.buildActivity(User_Login.class).setup().get();
        tap(login.getWindow().getDecorView(), R.id.forgotpasswordforuser);
        AlertDialog emailDialog = ShadowAlertDialog.getLatestAlertDialog();
        View root = emailDialog.getWindow().getDecorView();
        tap(root, R.id.submitmobileno);
        // The email is checked in order: empty, then format ("ravi@example" has no dotted domain),
        // then the server.
        assertEquals("Enter Registered Emale Id", ShadowToast.getTextOfLatestToast());
        type(root, R.id.submitregisterdmobileno, "ravi@example");
        tap(root, R.id.submitmobileno);
        assertEquals("Enter Valid Email Id", ShadowToast.getTextOfLatestToast());
        replies.put("checkMemberAndSendOTP.php", "false");
        type(root, R.id.submitregisterdmobileno, "ravi@example.com");
        tap(root, R.id.submitmobileno);
        waitUntil(() -> "Email Id is not Register".equals(ShadowToast.getTextOfLatestToast()));
        // The email is sent under the field name "mobile". A "false" reply keeps the email dialog
        // open.
        assertEquals("ravi@example.com", form("checkMemberAndSendOTP.php").get("mobile"));
        assertTrue(emailDialog.isShowing());
        replies.put("checkMemberAndSendOTP.php", "true");
        tap(root, R.id.submitmobileno);
        // A "true" reply closes the email dialog and opens the OTP dialog, recognised by its
        // backforotp view.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.backforotp) != null);
        assertFalse(emailDialog.isShowing());
    }

    @Test
    public void registerChecksEachFieldInOrderThenRegisters() throws Exception {
        User_Register register = Robolectric.buildActivity(User_Register.class).setup().get();
        View root = register.getWindow().getDecorView();
        // Each pair either types a value into the field named by its id resource name, or, with an
        // empty name, taps register and expects the toast. Required fields are checked in the
        // order name, mobile, email, city, password. Format rules follow: a 5-digit mobile and a
        // 5-character password are rejected, and 10 digits and 6 characters pass.
        String[][] steps = {
                {"", "Insert name"}, {"username", "Ravi"}, {"", "Insert mobile number"}, {"usermobile", "98765"},
                {"", "Insert Email"}, {"useremail", "ravi@example"}, {"", "Insert City"}, {"usercity", "Pune"},
                {"", "Insert Password"}, {"userpassword", "12345"}, {"", "Enter Valid Mobile Number."},
                {"usermobile", "9876543210"}, {"", "Enter Valid Email Id"}, {"useremail", "ravi@example.com"},
                {"", "Minimum Password Length Is 6"}, {"userpassword", "123456"}};
        for (String[] step : steps) {
            if (step[0].isEmpty()) {
                tap(root, R.id.newuser);
                assertEquals(step[1], ShadowToast.getTextOfLatestToast());
            } else {
                // Resolves the id from its resource name at runtime, so the table can hold plain
                // strings.
                type(root, register.getResources().getIdentifier(step[0], "id", register.getPackageName()), step[1]);
            }
        }
        // A reply id of "0" counts as failure: it toasts and starts no activity.
        replies.put("register.php", "{\"id\":\"0\"}");
        tap(root, R.id.newuser);
        waitUntil(() -> "Check your Network/Internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        replies.put("register.php", "{\"id\":\"8\"}");
        tap(root, R.id.newuser);
        waitUntil(() -> "You have registered.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful registration leaves no password in "MyPrefr".
        assertNull(register.getSharedPreferences("MyPrefr", Context.MODE_PRIVATE).getString("userpassword", null));
        form("register.php");
        Map<String, String> form = form("register.php");
        // Fields are sent in the typed values, and the token goes out empty here.
        assertEquals(Arrays.asList("Ravi", "ravi@example.com", "9876543210", "Pune", "123456", ""), Arrays.asList(
                form.get("name"), form.get("email"), form.get("mobile"), form.get("city"), form.get("password"), form.get("token")));
        // After success, registration moves on to User_Login.
        assertEquals(User_Login.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailRule() {
        // A dotted and dashed local part passes, a one-letter top-level domain fails, a long one
        // passes, and a space fails, in both classes' isEmailValid.
        assertTrue(User_Login.isEmailValid("a.b-c@mail.example.in"));
        assertFalse(User_Login.isEmailValid("a@b.c"));
        assertTrue(User_Login.isEmailValid("a@example.museum"));
        assertFalse(User_Register.isEmailValid("a b@example.com"));
    }

    @Test
    public void postAStatusUnderTheChosenSubcategory() throws Exception {
        Insert_Member_Post post = loggedIn();
        final Spinner spinner = post.getView().findViewById(R.id.spinner_sub_category);
        waitUntil(() -> spinner.getAdapter() != null);
        // Three entries: the "Select subcategory" prompt plus the two subcategories from the
        // categories reply.
        assertEquals(3, spinner.getCount());
        assertEquals("Select subcategory", spinner.getItemAtPosition(0));
        View root = post.getView();
        tap(root, R.id.newuser_post);
        assertEquals("Select subcategory", ShadowToast.getTextOfLatestToast());
        // Position 2 is the second subcategory, id 12. The checks run in the order subcategory,
        // Hindi text, English text.
        spinner.setSelection(2);
        tap(root, R.id.newuser_post);
        assertEquals("Add Hindi Post", ShadowToast.getTextOfLatestToast());
        type(root, R.id.pro_cmnt, "Hindi new");
        tap(root, R.id.newuser_post);
        assertEquals("Add English Post", ShadowToast.getTextOfLatestToast());
        type(root, R.id.pro_cmnt_english, "English new");
        replies.put("insertPost.php", "true");
        tap(root, R.id.newuser_post);
        waitUntil(() -> "Successfully inserted".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> form = form("insertPost.php");
        // The chosen subcategory is sent as a one-element JSON array. After success both text
        // fields are cleared.
        assertEquals("[{\"id\":\"12\"}]", form.get("categories"));
        assertEquals("Hindi new", form.get("post"));
        assertEquals("English new", form.get("post_type"));
        assertEquals("7", form.get("member_id"));
        assertEquals("", ((TextView) root.findViewById(R.id.pro_cmnt)).getText().toString());
        assertEquals("", ((TextView) root.findViewById(R.id.pro_cmnt_english)).getText().toString());
    }

    @Test
    public void postWithNoCategoriesAsksForASubcategory() throws Exception {
        // With an empty category list the spinner holds only the prompt, so submitting still asks
        // for a subcategory.
        replies.put("categories.php", "{\"categories\":[]}");
        login = Robolectric.buildActivity(User_Login.class).setup().get();
        // Places the post form straight into User_Login's container, without logging in.
        login.getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, new Insert_Member_Post()).commitNow();
        final Spinner spinner = shown().getView().findViewById(R.id.spinner_sub_category);
        waitUntil(() -> spinner.getAdapter() != null);
        tap(shown().getView(), R.id.newuser_post);
        assertEquals("Select subcategory", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The threedot item opens an alert dialog that holds the profile, logout and notification
     * controls.
     */
    AlertDialog menu(Insert_Member_Post post) {
        post.onOptionsItemSelected(new RoboMenuItem(R.id.threedot));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void profileShowsTheMember() throws Exception {
        Insert_Member_Post post = loggedIn();
        replies.put("profile.php", "{\"name\":\"Ravi\",\"email\":\"ravi@example.com\",\"mobile\":\"9876543210\",\"city\":\"Pune\"}");
        // The profile request sends member 7, and every field of the reply is shown.
        tap(menu(post).getWindow().getDecorView(), R.id.profile);
        waitUntil(() -> texts(login).contains("Pune"));
        assertTrue(texts(login).containsAll(Arrays.asList("Ravi", "ravi@example.com", "9876543210")));
        assertEquals("7", form("profile.php").get("member_id"));
    }

    @Test
    public void logoutClearsTheSessionAndTheMemberTable() throws Exception {
        Insert_Member_Post post = loggedIn();
        // Logout empties "MyPrefs" and the like_count table, starts User_Login and finishes the
        // current activity.
        tap(menu(post).getWindow().getDecorView(), R.id.logout);
        assertTrue(prefs("MyPrefs").getAll().isEmpty());
        DataBase dataBase = new DataBase(login);
        Cursor cursor = dataBase.getReadableDatabase().rawQuery("SELECT * FROM like_count", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        dataBase.close();
        assertEquals(User_Login.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void notificationSwitchIsSavedOnlyWhenTheServerAgrees() throws Exception {
        Insert_Member_Post post = loggedIn();
        AlertDialog dialog = menu(post);
        Switch notifications = dialog.findViewById(R.id.notificationstatus);
        // With no setting saved, the switch starts on.
        assertTrue(notifications.isChecked());
        // A "true" reply with a newline is accepted. Switching off saves "off" to "MyPrefr" and
        // sends token "0".
        replies.put("updateToken.php", "true\n");
        notifications.setChecked(false);
        waitUntil(() -> "off".equals(prefs("MyPrefr").getString("notification", "on")));
        Map<String, String> form = form("updateToken.php");
        assertEquals("7", form.get("member_id"));
        assertEquals("0", form.get("token"));
        // A "false" reply toasts and dismisses the dialog, and the saved setting stays "off".
        replies.put("updateToken.php", "false");
        notifications.setChecked(true);
        waitUntil(() -> "Check internet/network and try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("off", prefs("MyPrefr").getString("notification", "on"));
    }
}
