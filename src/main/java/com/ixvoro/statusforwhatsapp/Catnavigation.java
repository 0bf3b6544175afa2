/*
 * Hosts the browsing fragments in nav_fra and reads the stored member id once in onCreate. It
 * hands that id to every fragment it shows, as the argument "user_id". On first creation it shows
 * DashBoard, and the options menu swaps in Favorite or leaves for User_Login.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: hosts every browsing fragment in nav_fra and starts on DashBoard. Its menu opens
 * this device's favourites or the member login.
 */
public class Catnavigation extends AppCompatActivity {
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catnavigation);
        // Falls back to the string "false" when no member id is stored, and that string is passed
        // on to fragments as is.
        user_id = getSharedPreferences(User_Login.MyPREFERENCES, MODE_PRIVATE).getString("user_id", "false");
        // After a recreation the fragment manager restores the shown fragment, so adding DashBoard
        // again would throw away the user's place.
        if (savedInstanceState == null) {
            show(new DashBoard());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catnavigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorite) {
            show(new Favorite());
            return true;
        } else if (item.getItemId() == R.id.login) {
            startActivity(new Intent(Catnavigation.this, User_Login.class));
            // Finishing removes this activity from the back stack, so Back in User_Login does not
            // return here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The transaction replaces without addToBackStack, so system Back leaves the activity unless
     * the fragment handles the key itself.
     */
    private void show(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, fragment).commit();
    }
}
