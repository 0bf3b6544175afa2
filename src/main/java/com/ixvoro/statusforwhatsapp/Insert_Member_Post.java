/*
 * Fragment screen where a logged-in member writes a post in two text fields, picks a subcategory
 * and sends it to the server. On view creation it reads the session and notification settings from
 * two preference files, starts push-token registration when Google Play services is available, and
 * fetches categories.php asynchronously to fill the spinner, keeping a parallel list of
 * subcategory ids. The post button validates the input and posts to insertPost.php. The options
 * menu opens a popup for logout, the profile screen and a notification switch that posts the push
 * token, or "0", to updateToken.php. OkHttp callbacks run off the main thread, so every UI change
 * is posted back with runOnUiThread.
 */
package com.ixvoro.statusforwhatsapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener only to act as the spinner's listener; the selection is read
 * straight from the spinner when the post button is pressed.
 */
public class Insert_Member_Post extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    EditText pro_cmnt, pro_cmnt_english;
    Button newuser_post;
    /**
     * Copies of preference values read in onCreateView; user_id defaults to "false" when no login
     * is stored and is sent as member_id as it stands.
     */
    String notification_status, user_id, names, sessionhold;
    /**
     * sharedpreferences is the "MyPrefs" file with the login session and sharedpreferences1 is
     * "MyPrefr" with the notification setting; logout clears only the first.
     */
    SharedPreferences sharedpreferences, sharedpreferences1;
    SharedPreferences.Editor editor, editor1;
    /**
     * Popup from the options menu, kept in a field so its click handlers and onoff can dismiss it.
     */
    AlertDialog alertDialog1;
    DataBase dataBase;
    Switch notificationstatus;
    /**
     * Scratch holder for the last parsed subcategory id while the category response is read.
     */
    String cat_id;
    Spinner spinner_sub_category;
    Request request;
    BroadcastReceiver mRegistrationBroadcastReceiver = null;
    /**
     * Push token sent by createToken when notifications are switched on; stays "0" until a success
     * broadcast supplies one.
     */
    String token = "0";
    /**
     * Parallel lists: categories holds subcategory ids and subcategories holds their names with
     * the "Select subcategory" placeholder at index 0, so name index i+1 matches id index i.
     */
    List<String> categories = new ArrayList<String>();
    List<String> subcategories = new ArrayList<String>();

    public Insert_Member_Post() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with two string arguments that onCreate copies into mParam1 and mParam2.
     */
    public static Insert_Member_Post newInstance(String param1, String param2) {
        Insert_Member_Post fragment = new Insert_Member_Post();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_insert__member__post, container, false);
        // Preferences are read on every view creation, so a fragment recreated by the refresh
        // button sees values written just before it.
        sharedpreferences = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        sharedpreferences1 = getActivity().getSharedPreferences("MyPrefr",
                Context.MODE_PRIVATE);
        sessionhold = sharedpreferences.getString("session", "false");
        names = sharedpreferences.getString("user", "false");
        user_id = sharedpreferences.getString("user_id", "false");
        notification_status = sharedpreferences1.getString("notification", "on");

        editor = sharedpreferences.edit();
        editor1 = sharedpreferences1.edit();
        setHasOptionsMenu(true);
        dataBase = new DataBase(getActivity().getApplicationContext());
        // Called with the stored user_id; the refresh button repeats the same call before
        // reloading the screen.
        dataBase.like_count(user_id);
        pro_cmnt = (EditText) view.findViewById(R.id.pro_cmnt);
        pro_cmnt_english = (EditText) view.findViewById(R.id.pro_cmnt_english);
        newuser_post = (Button) view.findViewById(R.id.newuser_post);
        // Registered in onResume for the RegistrationSuccess and RegistrationError actions; a
        // success action supplies the "token" extra and any other action resets token to "0".
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().endsWith("RegistrationSuccess")) {
                    token = intent.getStringExtra("token");
                } else if (intent.getAction().equals("RegistrationError")) {
                    token = "0";

                } else {
                    token = "0";
                }
            }
        };
        // Registration is started only when Google Play services is available; otherwise a
        // user-recoverable problem gets a system notification and token keeps its current value.
        int resultcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (resultcode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultcode)) {
                GooglePlayServicesUtil.showErrorNotification(resultcode, getActivity().getApplicationContext());

            }
        } else {
            Intent registrationIntent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(registrationIntent);
        }
        spinner_sub_category = (Spinner) view.findViewById(R.id.spinner_sub_category);

        spinner_sub_category.setOnItemSelectedListener(this);
        // Category request with an empty form body; a failed call, a non-2xx reply or unparsable
        // JSON all show the refresh button instead of filling the spinner.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder().build();
        request = new Request.Builder().url(getString(R.string.ip) + "categories.php").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                refreshlayout(view);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    refreshlayout(view);
                    return;
                }
                // Expected shape: an object with a "categories" array whose entries each hold a
                // "subCategories" array of objects with "category_name" and "cat_id".
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray categories = object.getJSONArray("categories");
                    // The placeholder is added only when at least one category came back; an empty
                    // array leaves the spinner with no items.
                    if (categories.length() != 0) {
                        subcategories.add("Select subcategory");
                        // Example: one category with subcategories A (cat_id 7) and B (cat_id 9)
                        // gives subcategories [Select subcategory, A, B] and categories [7, 9].
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject inloop = categories.getJSONObject(i);
                            JSONArray subCategories = inloop.getJSONArray("subCategories");
                            for (int a = 0; a < subCategories.length(); a++) {
                                JSONObject subCategory = subCategories.getJSONObject(a);
                                String category_name1 = subCategory.getString("category_name");
                                System.out.println("ffff" + cat_id);
                                cat_id = subCategory.getString("cat_id");
                                subcategories.add(category_name1);
                                Insert_Member_Post.this.categories.add(cat_id);
                            }
                        }
                    }
                    // The adapter must be set on the UI thread; if the fragment is already
                    // detached, the parsed lists are kept but never shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, subcategories);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner_sub_category.setAdapter(dataAdapter);
                            }
                        });
                    }
                } catch (JSONException e) {
                    refreshlayout(view);
                }
            }

        });
        newuser_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list (no categories came) has no selected item and counts as the
                // placeholder, which is recognised by its text, so it must match the string added
                // when the list is built.
                final Object selected = spinner_sub_category.getSelectedItem();
                final String spinerlocation = selected == null ? "Select subcategory" : selected.toString().trim();
                if (spinerlocation.equalsIgnoreCase("Select subcategory")) {
                    Toast.makeText(getActivity(), "Select subcategory", Toast.LENGTH_SHORT).show();
                } else if (pro_cmnt.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Add Hindi Post", Toast.LENGTH_SHORT).show();
                } else if (pro_cmnt_english.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Add English Post", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject first = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // Spinner position minus one skips the placeholder: choosing B at position
                        // 2 in the example above reads categories index 1 and sends [{"id":"9"}].
                        first.put("id", categories.get(spinner_sub_category.getSelectedItemPosition() - 1));
                        jsonArray.put(first);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Form fields as sent: "post" carries pro_cmnt, "post_type" carries
                    // pro_cmnt_english, member_id the stored user_id and categories the
                    // one-element JSON array.
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = new FormBody.Builder()
                            .add("post", pro_cmnt.getText().toString().trim())
                            .add("post_type", pro_cmnt_english.getText().toString().trim())
                            .add("member_id", user_id)
                            .add("categories", String.valueOf(jsonArray))
                            .build();
                    Request request = new Request.Builder().url(getString(R.string.ip) + "insertPost.php").post(body).build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            toast("Check your Network/Internet connection.");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                response.close();
                                toast("Check your Network/Internet connection.");
                            } else {
                                String result = response.body().string();
                                // Only a body equal to "true", ignoring case but not surrounding
                                // whitespace, counts as success and clears both text fields; any
                                // other reply shows the same message as a network failure.
                                if (result.equalsIgnoreCase("true")) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), "Successfully inserted", Toast.LENGTH_SHORT).show();
                                                pro_cmnt.setText("");
                                                pro_cmnt_english.setText("");
                                            }
                                        });

                                    }
                                } else {
                                    toast("Check your Network/Internet connection.");

                                }

                            }

                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Shows a short toast from any thread by posting to the UI thread; does nothing once the
     * fragment has no activity, as when a callback completes after detaching.
     */
    private void toast(final String s) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Forwards the uri only while mListener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Selection changes are not acted on; the post button reads getSelectedItem and
     * getSelectedItemPosition at press time.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
// On selecting a spinner item
        String item = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.profile, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the threedot item opens the popup; every item, this one included, is then passed on
        // to the superclass.
        if (item.getItemId() == R.id.threedot) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View promptsView = layoutInflater.inflate(R.layout.dotpopup, null);
            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity());
            alertDialogBuilder1.setView(promptsView);
            TextView logout = (TextView) promptsView.findViewById(R.id.logout);
            TextView profile = (TextView) promptsView.findViewById(R.id.profile);
            notificationstatus = (Switch) promptsView.findViewById(R.id.notificationstatus);
            // The switch is set from notification_status before its listener is attached, so this
            // initial setChecked sends no token update.
            if (notification_status.equalsIgnoreCase("on")) {
                notificationstatus.setChecked(true);
            } else {
                notificationstatus.setChecked(false);
            }
            // Logout clears every key in "MyPrefs" but keeps the notification setting in
            // "MyPrefr", opens User_Login as a new task over a cleared stack, finishes this
            // activity and deletes all rows of the like_count table.
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog1.dismiss();
                    editor.clear();
                    editor.commit();
                    Intent i = new Intent(getActivity(), User_Login.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    getActivity().finish();
                    SQLiteDatabase db4 = dataBase.getReadableDatabase();
                    String delete_detail = "DELETE FROM like_count";
                    db4.execSQL(delete_detail);
                }
            });
            // Replaces the content of nav_fra with Profile, passing the stored user_id as its
            // "user_id" argument.
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog1.dismiss();
                    Fragment news = new Profile();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", user_id);
                    news.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.nav_fra, news)
                            .commit();
                }
            });
            // Toggling sends the current push token when on and "0" when off; the stored setting
            // changes only after the server confirms.
            notificationstatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean on) {
                    if (on) {
                        createToken("on");
                    } else {
                        createToken("off");
                    }

                }
            });
            alertDialog1 = alertDialogBuilder1.create();
            alertDialog1.show();
            // Only the popup layout's own background shows.
            alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return super.onOptionsItemSelected(item);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called from the category request's failure paths: appends a refresh button view to the
     * usersendpost layout on the UI thread. Pressing it writes session "true" and user_id back to
     * "MyPrefs", repeats like_count and replaces this fragment in nav_fra with a new instance,
     * which repeats the category request.
     */
    public void refreshlayout(final View view) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout e1 = (LinearLayout) view.findViewById(R.id.usersendpost);
                    LayoutInflater inflater1 = (LayoutInflater) getActivity().getBaseContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View views = inflater1.inflate(R.layout.fragment_refresh_button, null);
                    ImageView refresh = (ImageView) views.findViewById(R.id.refresh);
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editor.putString("session", "true");
                            editor.putString("user_id", user_id);
                            editor.commit();
                            dataBase.like_count(user_id);
                            Insert_Member_Post news = new Insert_Member_Post();
                            Bundle bundle = new Bundle();
                            news.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity()
                                    .getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.nav_fra, news)
                                    .commit();
                        }
                    });

                    e1.addView(views);
                }
            });
        }
    }

    /**
     * Sends member_id and a token to updateToken.php: "0" for any change other than "on",
     * otherwise the token field, which is still "0" if no success broadcast has arrived. A trimmed
     * "true" reply saves "on" or "off" to notification_status and "MyPrefr"; a failed call, a
     * non-2xx reply or any other body calls onoff.
     */
    public void createToken(final String change) {
        String temp_value;
        if (!change.equalsIgnoreCase("on")) {
            temp_value = "0";
        } else {
            temp_value = token;
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("member_id", user_id)
                .add("token", temp_value)
                .build();
        Request request = new Request.Builder().url(getString(R.string.ip) + "updateToken.php").post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onoff();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onoff();
                } else {
                    String result = response.body().string().trim();
                    if (result.equalsIgnoreCase("true")) {
                        if (!change.equalsIgnoreCase("on")) {
                            notification_status = "off";
                            editor1.putString("notification", notification_status);
                            editor1.commit();
                        } else {
                            notification_status = "on";
                            editor1.putString("notification", notification_status);
                            editor1.commit();
                        }
                    } else {
                        onoff();
                    }
                }
            }

        });
    }

    /**
     * Shared error path for createToken: closes the menu popup and shows a retry message. It
     * relies on alertDialog1 existing, which holds because createToken's only caller here is that
     * popup's switch.
     */
    public void onoff() {
        alertDialog1.dismiss();
        toast("Check internet/network and try again.");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("RegistrationKS", "onResume");
        // register to receive the registration success or error broadcast
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));
        super.onResume();
        // The back key on pro_cmnt only drops its focus; returning false lets the event continue
        // to other handlers.
        pro_cmnt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    pro_cmnt.clearFocus();

                }
                return false;
            }
        });
        // if user wants to navigate from UI
        this.getView().setFocusableInTouchMode(true);
        // Focus is requested so that the root view's key listener below receives the back key.
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on key release only, so one back press starts Catnavigation once, finishes
                // this activity and consumes the event; all other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent in = new Intent(getActivity(), Catnavigation.class);
                    startActivity(in);
                    getActivity().finish();
                    return true;
                } else {

                    return false;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w("RegistrationKS", "onPause");
// Unregistered BroadcastReceiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);

    }
}
