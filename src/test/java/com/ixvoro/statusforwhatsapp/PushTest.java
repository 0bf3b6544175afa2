/*
 * Tests the push path. RegistrationIntentService hands its token to whichever member screen is
 * open, and MyGcmListenerService turns a message into a notification. Notification_Post loads a
 * single post by id from post.php and offers copy, share, like, favourite and edit actions. A
 * message with '#'-separated parts opens that post, while plain text opens Catnavigation. open is
 * the shared setup and waits for the post's text to appear.
 */
package com.ixvoro.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {
    /**
     * Post 5 on its own. Its null name is expected to show as Admin, and its like count is 3.
     */
    static final String POST = "{\"post\":{\"like_count\":\"3\",\"post_des\":\"Hindi five\",\"added_date\":\"2026-11-02 09:15:00\","
            + "\"post_by\":\"0\",\"post_type\":\"English five\",\"name\":null}}";

    Notification_Post post;

    /**
     * The same three extras a post notification carries: post id, subcategory and category.
     */
    static Intent notified(String localId) {
        return new Intent(RuntimeEnvironment.getApplication(), Notification_Post.class)
                .putExtra("local_id", localId).putExtra("sub_cat", "Romantic").putExtra("cat", "Love");
    }

    void open() throws Exception {
        replies.put("post.php", POST);
        post = Robolectric.buildActivity(Notification_Post.class, notified("5")).setup().get();
        // The post loads asynchronously, so the check waits for its Hindi text.
        waitUntil(() -> texts(post).contains("Hindi five"));
    }

    void tap(int id) {
        post.findViewById(id).performClick();
        idle();
    }

    Intent started() {
        return shadowOf(post).getNextStartedActivity();
    }

    @Test
    public void registrationTokenReachesRegisterAndThePostForm() throws Exception {
        User_Register register = Robolectric.buildActivity(User_Register.class).setup().get();
        // onHandleIntent is called directly. The resulting 32-character token reaches the open
        // User_Register.
        Robolectric.buildIntentService(RegistrationIntentService.class).get().onHandleIntent(new Intent());
        idle();
        assertEquals(32, register.token.length());
        String token = register.token;
        replies.put("categories.php", BrowsingTest.CATEGORIES);
        User_Login login = Robolectric.buildActivity(User_Login.class).setup().get();
        login.getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, new Insert_Member_Post()).commitNow();
        Insert_Member_Post member = (Insert_Member_Post) login.getSupportFragmentManager().findFragmentById(R.id.nav_fra);
        // A second run delivers the same token to an open Insert_Member_Post.
        Robolectric.buildIntentService(RegistrationIntentService.class).get().onHandleIntent(new Intent());
        idle();
        assertEquals(token, member.token);
    }

    @Test
    public void registerSendsTokenZeroWhenNotificationsAreOff() throws Exception {
        // With notifications saved as "off", registration receives token "0" instead of a real
        // one.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefr", Context.MODE_PRIVATE)
                .edit().putString("notification", "off").commit();
        User_Register register = Robolectric.buildActivity(User_Register.class).setup().get();
        Robolectric.buildIntentService(RegistrationIntentService.class).get().onHandleIntent(new Intent());
        idle();
        assertEquals("0", register.token);
    }

    @Test
    public void pushMessagePostsANotificationThatOpensThePost() {
        // The message is split on '#' into text, post id 5, subcategory and category. The
        // notification shows the app title and the first part.
        Intent message = new Intent().putExtra("from", "sender").putExtra("message", "New status#5#Romantic#Love");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Status Texts", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New status", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens Notification_Post carrying the three remaining parts as
        // extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Notification_Post.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("5", "Romantic", "Love"), Arrays.asList(
                open.getStringExtra("local_id"), open.getStringExtra("sub_cat"), open.getStringExtra("cat")));
    }

    @Test
    public void plainPushMessageOpensTheLauncher() {
        // Without '#', the whole message is the text, and the tap opens Catnavigation.
        Intent message = new Intent().putExtra("from", "sender").putExtra("message", "Happy Diwali");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Happy Diwali", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Catnavigation.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notifiedPostShowsAndBackOpensTheLauncher() throws Exception {
        open();
        // The post id is sent as "post". The title reads category, then "> ", then subcategory.
        assertEquals("5", form("post.php").get("post"));
        assertEquals("Love > Romantic", post.getTitle().toString());
        assertTrue(texts(post).containsAll(Arrays.asList("Admin", "2026-11-02", "Hindi five", "English five", "3")));
        assertEquals(View.VISIBLE, post.findViewById(R.id.select_favorite).getVisibility());
        // Back starts Catnavigation and finishes, because this screen may have been opened from a
        // notification with nothing beneath it.
        post.onBackPressed();
        assertEquals(Catnavigation.class.getName(), started().getComponent().getClassName());
        assertTrue(post.isFinishing());
    }

    @Test
    public void notifiedPostCopyShareWhatsappMessenger() throws Exception {
        open();
        // Here the languages are swapped against the list screen: copy_post1 and whatsapp_post1
        // use the English text, and share_post uses the Hindi text.
        tap(R.id.copy_post1);
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("English five", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(R.id.share_post);
        Intent shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hindi five", shared.getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.whatsapp_post1);
        shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("English five", shared.getStringExtra(Intent.EXTRA_TEXT));
        // With activity checking on, the Messenger button finds nothing to start and toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.messageing_post);
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifiedPostLikeAndFavourite() throws Exception {
        open();
        // The reply "4" is shown as the new count. The request carries post 5 and like_count "0".
        replies.put("updatePostLikes.php", "4");
        tap(R.id.thumbstatus);
        waitUntil(() -> ((TextView) post.findViewById(R.id.like_count)).getText().toString().equals("4"));
        Map<String, String> form = form("updatePostLikes.php");
        assertEquals("5", form.get("post_id"));
        assertEquals("0", form.get("like_count"));
        // After a like, the dislike icon replaces the like icon, and the post id is stored in
        // PostLike's post_detail table.
        assertEquals(View.VISIBLE, post.findViewById(R.id.thumbdislike).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.thumbstatus).getVisibility());
        PostLike postLike = new PostLike(post);
        Cursor cursor = postLike.getReadableDatabase().rawQuery("SELECT post FROM post_detail", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("5", cursor.getString(0));
        cursor.close();
        postLike.close();
        // "favourite" swaps the icons, "unfavourite" swaps them back, and any other reply only
        // toasts and leaves them.
        replies.put("insertFavourite.php", "favourite");
        tap(R.id.select_favorite);
        waitUntil(() -> post.findViewById(R.id.select_favorite2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, post.findViewById(R.id.select_favorite).getVisibility());
        assertEquals(DEVICE, form("insertFavourite.php").get("user_id"));
        replies.put("insertFavourite.php", "unfavourite");
        tap(R.id.select_favorite2);
        waitUntil(() -> post.findViewById(R.id.select_favorite).getVisibility() == View.VISIBLE);
        replies.put("insertFavourite.php", "error");
        tap(R.id.select_favorite);
        waitUntil(() -> "Check Your Network/Internet Connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, post.findViewById(R.id.select_favorite).getVisibility());
    }

    @Test
    public void editorShowsTheTextAndBackReopensThePost() throws Exception {
        open();
        // image_post starts EditNotificationStatus with the Hindi text in "status".
        tap(R.id.image_post);
        Intent edit = started();
        assertEquals("Hindi five", edit.getStringExtra("status"));
        EditNotificationStatus editor = Robolectric.buildActivity(EditNotificationStatus.class, edit).setup().get();
        assertEquals("Hindi five", ((EditText) editor.findViewById(R.id.status)).getText().toString());
        // Back from the editor reopens Notification_Post with the same three extras, so the post
        // can be loaded again.
        editor.onBackPressed();
        Intent reopened = shadowOf(editor).getNextStartedActivity();
        assertEquals(Notification_Post.class.getName(), reopened.getComponent().getClassName());
        assertEquals(Arrays.asList("5", "Romantic", "Love"), Arrays.asList(reopened.getStringExtra("local_id"),
                reopened.getStringExtra("sub_cat"), reopened.getStringExtra("cat")));
    }

    @Test
    public void malformedPostShowsARefreshThatRestartsIt() throws Exception {
        // A post without its text fields shows a refresh button instead of the post.
        replies.put("post.php", "{\"post\":{\"like_count\":\"3\"}}");
        post = Robolectric.buildActivity(Notification_Post.class, notified("5")).setup().get();
        waitUntil(() -> post.findViewById(R.id.refresh) != null);
        // With no text loaded, copy toasts instead of copying.
        tap(R.id.copy_post);
        assertEquals("Nothing to Copy", ShadowToast.getTextOfLatestToast());
        // Refresh restarts Notification_Post with the same local_id and finishes the current
        // instance.
        tap(R.id.refresh);
        Intent restart = started();
        assertEquals(Notification_Post.class.getName(), restart.getComponent().getClassName());
        assertEquals("5", restart.getStringExtra("local_id"));
        assertTrue(post.isFinishing());
    }
}
