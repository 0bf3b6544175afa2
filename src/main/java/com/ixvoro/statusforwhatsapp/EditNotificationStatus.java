/*
 * Puts the intent's "status" extra into an editable field. Back starts Notification_Post with the
 * local_id, sub_cat and cat extras copied from its own intent, then finishes.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

/**
 * The notified post's text (extra "status") in an editable field. Back reopens Notification_Post
 * for the same post.
 */
public class EditNotificationStatus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_notification_status);
        ((EditText) findViewById(R.id.status)).setText(getIntent().getStringExtra("status"));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(EditNotificationStatus.this, Notification_Post.class);
        // Only these three extras are forwarded, so Notification_Post reloads the same post and
        // never receives the edited text.
        intent.putExtra("local_id", getIntent().getStringExtra("local_id"));
        intent.putExtra("sub_cat", getIntent().getStringExtra("sub_cat"));
        intent.putExtra("cat", getIntent().getStringExtra("cat"));
        startActivity(intent);
        finish();
    }
}
