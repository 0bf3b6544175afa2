/*
 * Shows one post opened from a notification. The post id, category and sub-category arrive as
 * intent extras, and the id is POSTed to the server's post.php. The JSON reply fills the writer,
 * like count, date and two texts: post_des and post_type. Each text has its own copy, share,
 * WhatsApp, Messenger and edit buttons. Favourite and like requests go to other server scripts,
 * and a like is also recorded locally through PostLike. When the first load fails, a refresh
 * button is added that restarts this activity with the same extras.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Notification_Post extends AppCompatActivity {

    TextView like_count, writer_name, date, textView, textView1;
    ImageView copy_post, share_post, whatsapp_post, messageing_post, image_post, copy_post1, share_post1, whatsapp_post1, messageing_post1, select_favorite, select_favorite2, thumbstatus, thumbdislike, image_post1;
    View f_view, f_view1;
    /**
     * These post fields are filled in the background callback of the post.php request, and the
     * click listeners read them later. Until that reply arrives they are null, so a copy tap then
     * shows "Nothing to Copy" and the share actions send no text.
     */
    String post_id, cat, sub_cat, category_name, added_date, post_by, post_type, name, like_counting;
    /**
     * Read once when the activity is built; copystatus compares it with HONEYCOMB to choose which
     * clipboard API to use.
     */
    int sdk = Build.VERSION.SDK_INT;
    /**
     * The like callback writes this on OkHttp's worker thread, and the UI runnable posted right
     * after reads it. This carries the server's reply across threads.
     */
    String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification__post);
        Intent intent = getIntent();
        // "local_id" holds the server post id, sent below as the "post" form field. refreshlayout
        // and editImage pass these same three keys on so that the next screen refers to the same
        // post.
        post_id = intent.getStringExtra("local_id");
        sub_cat = intent.getStringExtra("sub_cat");
        cat = intent.getStringExtra("cat");
        setTitle(cat + " > " + sub_cat);
        copy_post = (ImageView) findViewById(R.id.copy_post);
        copy_post1 = (ImageView) findViewById(R.id.copy_post1);
        share_post = (ImageView) findViewById(R.id.share_post);
        share_post1 = (ImageView) findViewById(R.id.share_post1);
        like_count = (TextView) findViewById(R.id.like_count);
        writer_name = (TextView) findViewById(R.id.writer_name);
        date = (TextView) findViewById(R.id.date);
        whatsapp_post = (ImageView) findViewById(R.id.whatsapp_post);
        whatsapp_post1 = (ImageView) findViewById(R.id.whatsapp_post1);
        messageing_post = (ImageView) findViewById(R.id.messageing_post);
        messageing_post1 = (ImageView) findViewById(R.id.messageing_post1);
        image_post = (ImageView) findViewById(R.id.image_post);
        image_post1 = (ImageView) findViewById(R.id.image_post1);
        select_favorite = (ImageView) findViewById(R.id.select_favorite);
        select_favorite2 = (ImageView) findViewById(R.id.select_favorite2);
        thumbdislike = (ImageView) findViewById(R.id.thumbdislike);
        thumbstatus = (ImageView) findViewById(R.id.thumbstatus);
        f_view1 = findViewById(R.id.f_view1);
        f_view = findViewById(R.id.f_view);
        // f_view and f_view1 contain the same inner layout, so the shared id textView1 is looked
        // up inside each container to reach two different views. textView shows the post_des text
        // and textView1 shows the post_type text.
        textView1 = (TextView) f_view1.findViewById(R.id.textView1);
        textView = (TextView) f_view.findViewById(R.id.textView1);

        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("post", post_id)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "post.php")
                .post(body)
                .build();

        // enqueue runs these callbacks on an OkHttp worker thread, so every view change below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure, a non-2xx status and a parse error all end in refreshlayout.
                // Each call adds another retry button to the layout.
                refreshlayout();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    // The body is not read on this branch, so it is closed here to release the
                    // connection.
                    response.close();
                    refreshlayout();
                } else {
                    String result = response.body().string();
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must look like {"post": {...}} with the six keys read below. A
                        // missing key or malformed JSON throws, and the catch falls back to
                        // refreshlayout.
                        JSONObject post = jsonObject.getJSONObject("post");
                        like_counting = post.getString("like_count");
                        category_name = post.getString("post_des");
                        added_date = post.getString("added_date");
                        post_by = post.getString("post_by");
                        post_type = post.getString("post_type");
                        name = post.getString("name");
                        // Splits added_date on spaces, and only element 0 is shown. For example,
                        // "a b" shows "a"; a value with no space is shown whole.
                        String[] date_split = added_date.split(" ");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A writer name equal to the text "null", in any letter case, is
                                // shown as "Admin".
                                if (name.equalsIgnoreCase("null")) {
                                    writer_name.setText("Admin");
                                } else {
                                    writer_name.setText(name);
                                }
                                // The favourite button appears only after the post has loaded
                                // successfully.
                                select_favorite.setVisibility(View.VISIBLE);
                                textView1.setText(post_type);
                                textView.setText(category_name);
                                like_count.setText(like_counting);
                                date.setText(date_split[0]);
                            }
                        });
                    } catch (Exception e) {
                        refreshlayout();
                    }
                }
            }
        });

        // Every action exists twice: the plain buttons act on the post_des text (category_name),
        // and the buttons ending in 1 act on the post_type text.
        whatsapp_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatsappshare(view, category_name);

            }
        });
        whatsapp_post1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatsappshare(view, post_type);

            }
        });
        copy_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copystatus(category_name);
            }
        });
        copy_post1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copystatus(post_type);
            }
        });
        share_post1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharestatustext(post_type);
            }
        });
        share_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharestatustext(category_name);
            }
        });
        image_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImage(category_name);

            }
        });
        image_post1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editImage(post_type);

            }
        });
        messageing_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messengerstatus(category_name);
            }
        });
        messageing_post1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messengerstatus(post_type);
            }
        });
        // Both favourite buttons send the same request. The server's reply in callurl decides
        // which of the two stays visible.
        select_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callurl();
            }
        });
        select_favorite2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callurl();
            }
        });

        // A like sends post_id together with a fixed like_count of "0". The reply body is shown as
        // the new count. The post is then recorded in PostLike and the like icon is swapped for
        // the dislike icon.
        thumbstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("post_id", post_id)
                        .add("like_count", "0")
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip) + "updatePostLikes.php")
                        .post(body)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        toast("Check Your Network/Internet Connection.");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read before the status check, so it is consumed on both
                        // branches.
                        result = response.body().string();

                        if (!response.isSuccessful()) {
                            toast("Check Your Network/Internet Connection.");

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A new helper is created for each like, and every successful
                                    // like appends one more row.
                                    PostLike postLike = new PostLike(Notification_Post.this);
                                    postLike.insertdata(post_id);
                                    like_count.setText(result);
                                    try {
                                        thumbdislike.setVisibility(View.VISIBLE);
                                        thumbstatus.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        toast("Check Your Network/Internet Connection.");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens Catnavigation and finishes this activity, instead of returning to
        // whatever screen was below it.
        Intent intent = new Intent(Notification_Post.this, Catnavigation.class);
        startActivity(intent);
        finish();
    }

    public void sharestatustext(String name) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, name);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The plain-text share goes through the system chooser and is started with request code
        // 111.
        startActivityForResult(Intent.createChooser(sharingIntent, "Choose option"), 111);
    }

    public void whatsappshare(View view, String name) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.whatsapp");
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, name);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The send intent is limited to the WhatsApp package, wrapped in a chooser and started
        // from the clicked view's context.
        view.getContext().startActivity(Intent.createChooser(share, "Share image File"));
    }

    @SuppressWarnings("deprecation")
    public void copystatus(String CopyText) {
        if (CopyText != null && CopyText.length() != 0) {
            // Before HONEYCOMB the deprecated android.text.ClipboardManager.setText is used. Later
            // versions put a ClipData on android.content.ClipboardManager. In both branches the
            // toast is shown before the copy call.
            if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(CopyText);
                Toast.makeText(getApplicationContext(),
                        "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Clip", CopyText);
                Toast.makeText(getApplicationContext(),
                        "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                clipboard.setPrimaryClip(clip);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Nothing to Copy",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void messengerstatus(String name) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, name);
        sendIntent.setType("text/plain");
        // The intent targets the Messenger package. If that package is not installed,
        // startActivity throws ActivityNotFoundException, which is caught to show an install hint.
        sendIntent.setPackage("com.facebook.orca");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
        }
    }

    public void callurl() {
        // The Android ID is sent as user_id, so the server keeps favourites per device. (Since
        // Android 6 the Wi-Fi MAC address reads the same on every device.)
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        OkHttpClient client1 = new OkHttpClient();
        RequestBody body1 = new FormBody.Builder()
                .add("post_id", post_id)
                .add("user_id", deviceId)
                .build();

        Request request1 = new Request.Builder()
                .url(getString(R.string.ip) + "insertFavourite.php")
                .post(body1)
                .build();

        client1.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast("Check Your Network/Internet Connection.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    toast("Check Your Network/Internet Connection.");
                } else {

                    // The trimmed reply is compared ignoring case. "favourite" shows
                    // select_favorite2, "unfavourite" shows select_favorite again, and any other
                    // text is reported as a connection problem.
                    String result = response.body().string().trim();

                    if (result.equalsIgnoreCase("favourite")) {
                        toast("Post is favourite");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                select_favorite.setVisibility(View.GONE);
                                select_favorite2.setVisibility(View.VISIBLE);
                            }
                        });


                    } else if (result.equalsIgnoreCase("unfavourite")) {
                        toast("Post is unfavourite");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                select_favorite.setVisibility(View.VISIBLE);
                                select_favorite2.setVisibility(View.GONE);
                            }
                        });


                    } else {
                        toast("Check Your Network/Internet Connection.");
                    }

                }
            }

        });
    }

    /**
     * Opens EditNotificationStatus with the post id, category, sub-category and the chosen text
     * under the key "status", then finishes this screen.
     */
    public void editImage(String hindi_name) {

        Intent intent = new Intent(Notification_Post.this, EditNotificationStatus.class);
        intent.putExtra("local_id", post_id);
        intent.putExtra("sub_cat", sub_cat);
        intent.putExtra("cat", cat);
        intent.putExtra("status", hindi_name);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the toast to the UI thread, so OkHttp callbacks can call it directly.
     */
    private void toast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Notification_Post.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inflates the refresh button layout with no parent and appends it to notification_layout on
     * the UI thread.
     */
    public void refreshlayout() {

        runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout e1 = (LinearLayout) findViewById(R.id.notification_layout);
                LayoutInflater noti_refresh = (LayoutInflater) Notification_Post.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View views = noti_refresh.inflate(R.layout.fragment_refresh_button, null);
                ImageView refresh = (ImageView) views.findViewById(R.id.refresh);
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarts this activity with the same three extras and finishes the
                        // current one, so the new instance sends the post.php request again.
                        Intent intent = new Intent(Notification_Post.this, Notification_Post.class);
                        intent.putExtra("local_id", post_id);
                        intent.putExtra("sub_cat", sub_cat);
                        intent.putExtra("cat", cat);
                        startActivity(intent);
                        finish();
                    }
                });
                e1.addView(views);
            }
        });
    }
}
