/*
 * A registration screen that checks the name, mobile, email, city and password fields in a fixed
 * order and posts them as a form to register.php, together with a push token. The token is filled
 * in asynchronously: onCreate starts RegistrationIntentService when Google Play services is
 * available, and a local broadcast receiver, registered only while the activity is resumed, stores
 * whatever token or placeholder arrives. The request runs on an OkHttp background thread, so every
 * user-visible result is pushed back to the UI thread. A nonzero id in the JSON reply saves a
 * session in shared preferences and opens the login screen.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class User_Register extends AppCompatActivity {

    EditText username,useremail,usermobile,usercity,userpassword;
    Button register;

    DataBase dataBase;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefr";
    public static final String Session = "session";

    OkHttpClient submitapi;
    /**
     * Overwritten by the receiver. It becomes "0" when notifications are off or registration
     * reports an error, and it keeps its initial value if no broadcast arrives before the button
     * is pressed.
     */
    String token="";
    /**
     * Static, so these values are shared by every instance of this activity. notificationstatus
     * decides whether the received token is kept.
     */
    static String notificationstatus,check;

    BroadcastReceiver mRegistrationBroadcastReceiver =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        dataBase = new DataBase(getApplicationContext());
        sharedpreferences = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        // The setting defaults to "on" when the key has never been written.
        notificationstatus = sharedpreferences.getString("notification", "on");
        editor = sharedpreferences.edit();

        check = getIntent().getStringExtra("check");

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the two actions registered in onResume reach this receiver, so in practice
                // the final else branch is not taken. The success check uses endsWith while the
                // error check uses equals.
                if(intent.getAction().endsWith("RegistrationSuccess")) {
                    // With notifications switched off, a real token is discarded and "0" is sent
                    // to the server instead.
                    if(notificationstatus.equalsIgnoreCase("on"))
                        token = intent.getStringExtra("token");
                    else
                        token = "0";
                } else if(intent.getAction().equals("RegistrationError")){
                    token = "0";
                } else{
                    token = "0";
                }
            }
        };

        // When Play services is unavailable, the registration service is never started, so the
        // token keeps its initial value. A recoverable error only posts a system notification.
        int resultcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultcode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultcode)) {
                GooglePlayServicesUtil.showErrorNotification(resultcode,getApplicationContext());
            }
        } else {
            Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
            startService(registrationIntent);
        }

        userpassword = (EditText) findViewById(R.id.userpassword);
        usercity = (EditText) findViewById(R.id.usercity);
        useremail = (EditText) findViewById(R.id.useremail);
        usermobile = (EditText) findViewById(R.id.usermobile);
        username = (EditText) findViewById(R.id.username);
        register = (Button) findViewById(R.id.newuser);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitapi = new OkHttpClient();

                // Only the first failing check shows a message. For example, a mobile value
                // "12345" passes the empty check, then fails the length check because 5 is not 10,
                // and shows "Enter Valid Mobile Number."
                if(username.getText().toString().trim().isEmpty())
                    Toast.makeText(User_Register.this, "Insert name", Toast.LENGTH_SHORT).show();
                else if(usermobile.getText().toString().trim().isEmpty())
                    Toast.makeText(User_Register.this, "Insert mobile number", Toast.LENGTH_SHORT).show();
                else if(useremail.getText().toString().trim().isEmpty())
                    Toast.makeText(User_Register.this, "Insert Email", Toast.LENGTH_SHORT).show();
                else if(usercity.getText().toString().trim().isEmpty())
                    Toast.makeText(User_Register.this, "Insert City", Toast.LENGTH_SHORT).show();
                else if(userpassword.getText().toString().trim().isEmpty())
                    Toast.makeText(User_Register.this, "Insert Password", Toast.LENGTH_SHORT).show();
                else if(usermobile.getText().toString().trim().length() != 10){
                    toast("Enter Valid Mobile Number.");
                }
                else if(!isEmailValid(useremail.getText().toString().trim()))
                    toast("Enter Valid Email Id");
                else if(userpassword.getText().toString().trim().length() < 6)
                    toast("Minimum Password Length Is 6");
                else {

                    OkHttpClient okHttpClient = new OkHttpClient();

                    // Every value is sent trimmed, as it was validated. The token is whatever the
                    // receiver has stored at the moment of the click.
                    RequestBody postData = new FormBody.Builder()
                            .add("name", username.getText().toString().trim())
                            .add("email", useremail.getText().toString().trim())
                            .add("mobile", usermobile.getText().toString().trim())
                            .add("city", usercity.getText().toString().trim())
                            .add("password", userpassword.getText().toString().trim())
                            .add("token", token)
                            .build();

                    Request request = new Request.Builder()
                            .url(getString(R.string.ip) + "register.php")
                            .post(postData)
                            .build();

                    // enqueue returns at once, and the callbacks run on an OkHttp worker thread,
                    // so the UI work inside them goes through toast() or runOnUiThread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            //error

                            toast("Check your Network/Internet connection.");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                // The body is never read on this path, so it is closed here to
                                // release the connection.
                                response.close();
                                //Error

                                toast("Check your Network/Internet connection.");
                            } else {
                                //success

                                String body = response.body().string();

                                try {
                                    // A reply that is not JSON, or that has no "id" field, throws
                                    // and falls into the catch below, which shows the same network
                                    // message.
                                    JSONObject jsonObject = new JSONObject(body);
                                    final String userid = jsonObject.getString("id");

                                    // A reply id of "0" is treated as a refused registration. Any
                                    // other value is taken as the new user's id.
                                    if(!userid.equalsIgnoreCase("0")){
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(User_Register.this, "You have registered.", Toast.LENGTH_LONG).show();

                                                // The mobile number is stored as the "user" key, and
                                                // any saved password is removed. commit writes
                                                // synchronously before the screen changes.
                                                editor.putString("session","true");
                                                editor.putString("user",usermobile.getText().toString().trim());
                                                editor.remove("userpassword");
                                                editor.putString("user_id",userid);
                                                editor.commit();

                                                // Passes the new user id to the local database
                                                // helper.
                                                dataBase.like_count(userid);

                                                Intent intent = new Intent(User_Register.this, User_Login.class);
                                                startActivity(intent);
                                                // Finishing removes this screen, so pressing back
                                                // from the login screen does not return here.
                                                finish();
                                            }
                                        });
                                    } else {
                                        //Error
                                        toast("Check your Network/Internet connection.");
                                    }
                                } catch (Exception e) {
                                    //Error
                                    toast("Check your Network/Internet connection.");
                                }

                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.w("RegistrationKS","onResume");
        // One receiver is registered under two filters. The single unregister call in onPause
        // removes both registrations, so any broadcast sent while the activity is paused is
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("RegistrationError"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("RegistrationKS","onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Lets background callbacks show a short toast by posting the work to the UI thread.
     */
    private void toast(final String s){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(User_Register.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(regExpn,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches())
            return true;
        else
            return false;
    }
}
