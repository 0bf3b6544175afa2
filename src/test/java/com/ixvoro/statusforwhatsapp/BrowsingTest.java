/*
 * Robolectric tests that drive Catnavigation through browsing: the subcategory dashboard, one
 * subcategory's post list, a single post with next, previous, like, favourite and share actions,
 * the final text view and the Hindi/English selection list. Each server script gets a canned reply
 * in replies before the screen that calls it is built or tapped, and the form fields a request
 * sent are read back with form. Loads finish asynchronously, so every check is preceded by idle or
 * waitUntil. The helpers always look up the fragment currently in nav_fra, because each navigation
 * replaces it.
 */
package com.ixvoro.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BrowsingTest extends AppTest {
    /**
     * One category with two subcategories, ids 11 and 12. The dashboard lists the subcategories,
     * so row 0 opens id 11 and row 1 opens id 12.
     */
    static final String CATEGORIES = "{\"categories\":[{\"cat_id\":\"1\",\"category_name\":\"Love\",\"subCategories\":["
            + "{\"cat_id\":\"11\",\"category_name\":\"Romantic\"},{\"cat_id\":\"12\",\"category_name\":\"Sad\"}]}]}";
    /**
     * Two posts that differ where the tests need them to. Post 5 has a null name and fav, 3 likes
     * and both texts. Post 6 has an empty English text (post_type), a writer name and fav "6".
     */
    static final String POSTS = "{\"data\":["
            + "{\"post_id\":\"5\",\"post_des\":\"Hindi five\",\"like_count\":\"3\",\"post_type\":\"English five\","
            + "\"added_date\":\"2026-11-02 09:15:00\",\"name\":null,\"fav\":null},"
            + "{\"post_id\":\"6\",\"post_des\":\"Hindi six\",\"like_count\":\"0\",\"post_type\":\"\","
            + "\"added_date\":\"2026-11-03 10:00:00\",\"name\":\"Ravi\",\"fav\":\"6\"}],\"total\":\"2\"}";

    /**
     * Kept only by the tests that must recreate, pause or stop the activity; set in openPosts and
     * the favourites test.
     */
    ActivityController<Catnavigation> controller;
    Catnavigation activity;

    /**
     * Looks the fragment up on every call rather than caching it, since back and row clicks swap
     * what nav_fra holds.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_fra);
    }

    /**
     * The idle afterwards lets the back navigation's fragment change settle before the next check
     * reads shown().
     */
    void back() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * The list is filled after an asynchronous load, so this waits until a view holder is bound at
     * the position. Calling rowOf(1) alone is used as a wait for both posts.
     */
    View rowOf(int position) throws Exception {
        waitUntil(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Select_Show_Post keeps its rows in post_list and every other list fragment here uses
     * male_recycle_list. idle runs first so shown() reflects pending transactions.
     */
    RecyclerView list() {
        idle();
        return shown().getView().findViewById(shown() instanceof Select_Show_Post ? R.id.post_list : R.id.male_recycle_list);
    }

    String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /**
     * The click only posts work to the main looper; idle drains it so the next read sees the
     * result.
     */
    void tap(int id) throws Exception {
        shown().getView().findViewById(id).performClick();
        idle();
    }

    /** Catnavigation -> DashBoard -> the first subcategory's posts. */
    void openPosts() throws Exception {
        // Replies must be in place before setup, because creating the activity starts the
        // categories load.
        replies.put("categories.php", CATEGORIES);
        replies.put("showPost.php", POSTS);
        controller = Robolectric.buildActivity(Catnavigation.class).setup();
        activity = controller.get();
        // Row 0 is the Romantic subcategory, id 11.
        rowOf(0).performClick();
        waitUntil(() -> shown() instanceof SubCategory_Status);
        // Waits until both posts of the list are bound.
        rowOf(1);
    }

    @Test
    public void startShowsTheSubcategories() throws Exception {
        replies.put("categories.php", CATEGORIES);
        activity = Robolectric.buildActivity(Catnavigation.class).setup().get();
        // Waits for the last name, then checks that each subcategory name sits beside its number 1
        // or 2.
        waitUntil(() -> texts(activity).contains("Sad"));
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("1", "Romantic", "2", "Sad")));
    }

    @Test
    public void subcategoryListsItsPostsAndBackReturnsToTheDashboard() throws Exception {
        openPosts();
        // The first page request: subcategory 11, paging from 0, both languages as "all", and
        // DEVICE as member_id.
        Map<String, String> form = form("showPost.php");
        assertEquals("11", form.get("cat_id"));
        assertEquals("0", form.get("start"));
        assertEquals("all", form.get("post_type"));
        assertEquals(DEVICE, form.get("member_id"));
        // The action bar shows the subcategory's name while its posts are listed; back restores
        // the app title.
        assertEquals("Romantic", activity.getSupportActionBar().getTitle());
        assertTrue(texts(activity).containsAll(Arrays.asList("2", "1", "Hindi five", "Hindi six")));
        back();
        assertTrue(shown() instanceof DashBoard);
        assertEquals("Status Texts", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void failedPostListShowsARefreshButtonThatReloads() throws Exception {
        replies.put("categories.php", CATEGORIES);
        activity = Robolectric.buildActivity(Catnavigation.class).setup().get();
        // Row 1 is Sad, id 12. No showPost.php reply is set, so this load fails and the refresh
        // button appears.
        rowOf(1).performClick();
        waitUntil(() -> activity.findViewById(R.id.refresh) != null);
        replies.put("showPost.php", "Service Unavailable"); // not JSON: the refresh button again
        activity.findViewById(R.id.refresh).performClick();
        idle();
        // Waits for the refresh button again after the failed reload.
        waitUntil(() -> activity.findViewById(R.id.refresh) != null);
        replies.put("showPost.php", POSTS);
        activity.findViewById(R.id.refresh).performClick();
        // Waits for the second post, which proves the last reload filled the list.
        rowOf(1);
        // Each reload still asks for subcategory 12.
        assertEquals("12", form("showPost.php").get("cat_id"));
        assertEquals("12", form("showPost.php").get("cat_id"));
        assertEquals("12", form("showPost.php").get("cat_id"));
    }

    @Test
    public void dashboardWithoutServerShowsARefreshButton() throws Exception {
        // No categories reply is set yet, so the dashboard load fails and offers refresh; the
        // reply is added before refresh is tapped.
        activity = Robolectric.buildActivity(Catnavigation.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.refresh) != null);
        replies.put("categories.php", CATEGORIES);
        activity.findViewById(R.id.refresh).performClick();
        rowOf(1);
        assertTrue(texts(activity).contains("Sad"));
    }

    @Test
    public void readPostStepsThroughTheListAndBackReturnsToIt() throws Exception {
        openPosts();
        // Row 0 opens post 5. Its null name shows as Admin, the date keeps only its day part, and
        // the position reads "1 / 2".
        rowOf(0).performClick();
        idle();
        assertTrue(texts(activity).toString(), texts(activity).containsAll(
                Arrays.asList("Admin", "2026-11-02", "Hindi five", "English five", "3", "1 / 2")));
        tap(R.id.next); // position 0: the interstitial shows and the step happens when it closes
        // Post 6 shows its writer, and because its fav is set, the favourited icon
        // select_favorite2 is visible.
        assertEquals("2 / 2", text(R.id.total_count_remain));
        assertEquals("Ravi", text(R.id.writer_name));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.select_favorite2).getVisibility());
        tap(R.id.next);
        // Next on the last post stays put and only toasts.
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
        View swipeArea = shown().getView().findViewById(R.id.f_view);
        // A drag from x 10 to x 200 at the same height, 190 pixels to the right, steps back one
        // post just like previous.
        swipeArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        swipeArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 50, 0));
        assertEquals("1 / 2", text(R.id.total_count_remain));
        assertEquals("Hindi five", text(R.id.textView1));
        tap(R.id.previous);
        // Previous on the first post stays put and toasts the same message.
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
        back();
        // Back leaves the post for the list fragment, which still carries its subcategory id 11 in
        // its arguments.
        assertTrue(shown() instanceof SubCategory_Status);
        assertEquals("11", shown().getArguments().getString("id"));
    }

    @Test
    public void nextStepsOnWhenNoAdHasLoaded() throws Exception {
        openPosts();
        rowOf(0).performClick();
        idle();
        ((Single_Post_View) shown()).mInterstitialAd = new InterstitialAd(activity); // offline: never loaded
        // With an ad that never loaded, next steps at once instead of waiting for the ad to close.
        tap(R.id.next);
        assertEquals("2 / 2", text(R.id.total_count_remain));
    }

    @Test
    public void postKeepsItsListWhenTheActivityIsRecreated() throws Exception {
        openPosts();
        // Opens post 6. After the activity is recreated, sharing still sends post 6's Hindi text,
        // so the post list survives the state save.
        rowOf(1).performClick();
        idle();
        controller.recreate();
        activity = controller.get();
        tap(R.id.whatsapp_post);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hindi six", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyShareWhatsappAndMessenger() throws Exception {
        openPosts();
        rowOf(0).performClick();
        idle();
        // copy_post copies the Hindi text, share_post2 sends the English text through a chooser,
        // and whatsapp_post sends the Hindi text to package com.whatsapp.
        tap(R.id.copy_post);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hindi five", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(R.id.share_post2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("English five", shared.getStringExtra(Intent.EXTRA_TEXT));
        tap(R.id.whatsapp_post);
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("Hindi five", shared.getStringExtra(Intent.EXTRA_TEXT));
        // With activity checking on, Robolectric refuses to start an activity nothing resolves, so
        // the Messenger button ends in its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.messageing_post);
        assertEquals("Please Install Facebook Messenger", ShadowToast.getTextOfLatestToast());
        tap(R.id.next);
        tap(R.id.copy_post2); // the second post's English text is empty
        assertEquals("Nothing to Copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeShowsTheServersCountAndIsRemembered() throws Exception {
        openPosts();
        // The reply becomes the shown count as is. The request sends post 5 and the count it had
        // before, 3.
        replies.put("updatePostLikes.php", "4");
        rowOf(0).performClick();
        idle();
        tap(R.id.thumbstatus);
        waitUntil(() -> text(R.id.like_count).equals("4"));
        Map<String, String> form = form("updatePostLikes.php");
        assertEquals("5", form.get("post_id"));
        assertEquals("3", form.get("like_count"));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.dilikestatus).getVisibility());
        // The like is also stored by post id in PostLike's post_detail table, which is what lets
        // the liked icon return later.
        PostLike postLike = new PostLike(activity);
        Cursor cursor = postLike.getReadableDatabase().rawQuery("SELECT post FROM post_detail", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("5", cursor.getString(0));
        cursor.close();
        postLike.close();
        tap(R.id.next); // an unliked post shows the like icon, the liked one the liked icon again
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.thumbstatus).getVisibility());
        tap(R.id.previous);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.dilikestatus).getVisibility());
        // After stepping away and back, the count is still the server's 4, not the list's 3.
        assertEquals("4", text(R.id.like_count));
    }

    @Test
    public void favouriteFollowsTheReply() throws Exception {
        openPosts();
        rowOf(0).performClick();
        idle();
        // The trailing newline still counts as "favourite", so whitespace around the reply is
        // tolerated.
        replies.put("insertFavourite.php", "favourite\n");
        tap(R.id.select_favorite);
        final View on = shown().getView().findViewById(R.id.select_favorite2);
        waitUntil(() -> on.getVisibility() == View.VISIBLE);
        Map<String, String> form = form("insertFavourite.php");
        assertEquals("5", form.get("post_id"));
        assertEquals(DEVICE, form.get("user_id"));
        // "unfavourite" hides select_favorite2 and shows select_favorite again.
        replies.put("insertFavourite.php", "unfavourite");
        tap(R.id.select_favorite2);
        waitUntil(() -> on.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.select_favorite).getVisibility());
        // Any other reply only toasts a network message and leaves the icons as they were.
        replies.put("insertFavourite.php", "maybe");
        tap(R.id.select_favorite);
        waitUntil(() -> "Check Your Network/Internet Connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, on.getVisibility());
    }

    @Test
    public void favouritesOpenInFavouriteModeAndReturnThere() throws Exception {
        // The favourites list loads from showFavourite.php with the same two posts. The
        // "unfavourite" reply is set up front so that removing a favourite leads back to the list.
        replies.put("categories.php", CATEGORIES);
        replies.put("showFavourite.php", POSTS);
        replies.put("insertFavourite.php", "unfavourite");
        controller = Robolectric.buildActivity(Catnavigation.class).setup();
        activity = controller.get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.favorite));
        rowOf(1);
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList("2", "Hindi five", "Hindi six")));
        rowOf(1).performClick();
        waitUntil(() -> shown() instanceof Single_Post_View);
        // The favourites request identifies the member as DEVICE.
        assertEquals(DEVICE, form("showFavourite.php").get("member_id"));
        assertEquals("2 / 2", text(R.id.total_count_remain));
        back();
        // Back from a post opened here returns to Favorite, not to a subcategory list.
        assertTrue(shown() instanceof Favorite);
        rowOf(1).performClick();
        waitUntil(() -> shown() instanceof Single_Post_View);
        // Unfavouriting inside the post returns to the Favorite list by itself.
        tap(R.id.select_favorite2);
        waitUntil(() -> shown() instanceof Favorite);
        rowOf(1).performClick();
        waitUntil(() -> shown() instanceof Single_Post_View);
        View unfavourite = shown().getView().findViewById(R.id.select_favorite2);
        controller.pause().stop(); // the reply comes after the state was saved
        unfavourite.performClick();
        // The return to Favorite must still happen although the reply arrives after the activity
        // stopped.
        waitUntil(() -> shown() instanceof Favorite);
    }

    @Test
    public void finalViewShowsTheTextAndBackReturnsToThePost() throws Exception {
        openPosts();
        rowOf(1).performClick();
        idle();
        // image_post opens Final_View with the post's text. Back returns to the same post at "2 /
        // 2", and back again returns to the list.
        tap(R.id.image_post);
        assertTrue(shown() instanceof Final_View);
        assertTrue(texts(activity).contains("Hindi six"));
        back();
        assertTrue(shown() instanceof Single_Post_View);
        assertEquals("2 / 2", text(R.id.total_count_remain));
        back();
        assertTrue(shown() instanceof SubCategory_Status);
    }

    @Test
    public void selectShowPostListsHindiOrEnglish() throws Exception {
        openPosts();
        // The help_line item opens Select_Show_Post, which requests subcategory 11's posts again.
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.help_line));
        waitUntil(() -> shown() instanceof Select_Show_Post);
        assertEquals("11", form("showPost.php").get("cat_id"));
        assertEquals("11", form("showPost.php").get("cat_id"));
        tap(R.id.english);
        // Each row of this list is itself a TextView, showing the English text after the English
        // button is tapped.
        assertEquals("English five", ((TextView) rowOf(0)).getText().toString());
        tap(R.id.hindi);
        // After switching back to Hindi, row 1 opens Single_post_for_selection with post 6's Hindi
        // text.
        rowOf(1).performClick();
        idle();
        assertTrue(shown() instanceof Single_post_for_selection);
        assertTrue(texts(activity).contains("Hindi six"));
        back();
        assertTrue(shown() instanceof Select_Show_Post);
        back();
        assertTrue(shown() instanceof SubCategory_Status);
        assertEquals("11", shown().getArguments().getString("id"));
    }

    @Test
    public void postListMapsNullFavAndNameAndKeepsWhatParsedBeforeABadRow() {
        // json is called on a fragment that was never attached, which tests the parsing alone.
        SubCategory_Status fragment = new SubCategory_Status();
        // Appends a third post carrying only post_id and changes total to 9.
        fragment.json(POSTS.replace("],\"total\":\"2\"", ",{\"post_id\":\"7\"}],\"total\":\"9\""));
        // The bad third row is dropped, and the two posts parsed before it are kept.
        assertEquals(2, fragment.beanList.size());
        // A null fav becomes "nofav", a null name becomes "Admin", and the date keeps only its day
        // part.
        assertEquals("nofav", fragment.beanList.get(0).getFav());
        assertEquals("Admin", fragment.beanList.get(0).getUser_name());
        assertEquals("6", fragment.beanList.get(1).getFav());
        assertEquals("Ravi", fragment.beanList.get(1).getUser_name());
        assertEquals("2026-11-03", fragment.beanList.get(1).getDate());
        // The total is left null, so it is not taken from a reply in which a row failed.
        assertNull(fragment.total);
    }
}
