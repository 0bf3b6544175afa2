package com.ixvoro.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowsingTest extends AppTest {
    static final String CATEGORIES = "{\"categories\":[{\"cat_id\":\"1\",\"category_name\":\"Love\",\"subCategories\":["
            + "{\"cat_id\":\"11\",\"category_name\":\"Romantic\"},{\"cat_id\":\"12\",\"category_name\":\"Sad\"}]}]}";

    @Test
    public void startShowsTheSubcategories() throws Exception {
        replies.put("categories.php", CATEGORIES);
        final Catnavigation activity = Robolectric.buildActivity(Catnavigation.class).setup().get();
        waitUntil(() -> texts(activity).contains("Sad"));
        assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("1", "Romantic", "2", "Sad")));
    }
}
