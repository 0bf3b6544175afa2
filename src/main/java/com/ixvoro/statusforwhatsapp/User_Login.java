/*
 * Handles member login and password recovery. The register link writes the notification setting
 * back and opens User_Register. The forgot-password link opens a dialog that checks an email and
 * posts it to checkMemberAndSendOTP.php, then shows an OTP dialog unless the reply is "false". The
 * login button posts mobile and password to login.php. Any reply other than "false" is read as
 * JSON with an "id", which is stored with the session flag before Insert_Member_Post replaces the
 * login card in nav_fra. Replies arrive on OkHttp worker threads and reach views through
 * runOnUiThread or toast().
 */
package com.ixvoro.statusforwhatsapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class User_Login extends AppCompatActivity {

    Button login_insert;
    TextView register_insert,fpassword;
    EditText userpassword,usermobile;
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences,sharedpreferences1;
    /**
     * Two preference files: MyPrefs holds the session flag and user_id, and MyPrefr holds the
     * notification setting.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String MyPREFERENCES1 = "MyPrefr";
    /**
     * Key of the session flag; a successful login writes "true", and reads default to "false" when
     * nothing is stored.
     */
    public static final String Session = "session";
    SharedPreferences.Editor editor,editor1;
    String sessionhold,userid,notificationstatus;
    /**
     * Kept as fields so the dialogs' own back buttons and the network callback can dismiss them
     * after creation.
     */
    AlertDialog alertforsubmitmobileno,alertforotp;
    /**
     * One client for login and one for the OTP request.
     */
    OkHttpClient submitapi,submitapiforforgotpassword;
    ProgressBar show_progressbar;
    DataBase dataBase;
    FragmentManager fragmentManager=getSupportFragmentManager();
    LinearLayout nav_fra;
    RelativeLayout card_container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Created with the application context and used after a successful login.
        dataBase=new DataBase(getApplicationContext());

        sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        sharedpreferences1 = getSharedPreferences(MyPREFERENCES1,
                Context.MODE_PRIVATE);
        // Defaults apply when a key is missing: "false" for session and user_id, and "on" for
        // notification.
        sessionhold = sharedpreferences.getString(Session, "false");
        userid=sharedpreferences.getString("user_id","false");
        notificationstatus = sharedpreferences1.getString("notification", "on");
        editor = sharedpreferences.edit();
        editor1 = sharedpreferences1.edit();

        nav_fra=findViewById(R.id.nav_fra);
        card_container=findViewById(R.id.card_container);
        // The login card is shown on start and hidden after a successful login, so the fragment
        // placed in nav_fra takes over.
        card_container.setVisibility(View.VISIBLE);

        login_insert= (Button) findViewById(R.id.login_insert);
        register_insert= (TextView) findViewById(R.id.register_insert);
        show_progressbar=findViewById(R.id.show_progressbar);
        register_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the notification value read on create, so MyPrefr holds an explicit
                // setting (default "on") before registration starts.
                editor1.putString("notification",notificationstatus);
                editor1.commit();
                Intent in=new Intent(User_Login.this, User_Register.class);
                in.putExtra("check","no");
                startActivity(in);
            }
        });

        submitapi=new OkHttpClient();
        submitapiforforgotpassword=new OkHttpClient();
        usermobile=findViewById(R.id.usermobile);
        userpassword=findViewById(R.id.userpassword);
        fpassword=findViewById(R.id.forgotpasswordforuser);
        fpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new forgot-password view, builder and dialog are made on every tap; the dialog
                // is kept in alertforsubmitmobileno so its back arrow can close it.
                View forgotpasswordview = LayoutInflater.from(User_Login.this).inflate(R.layout.forgotpassword,null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(User_Login.this);
                alertDialogBuilder.setView(forgotpasswordview);
                Button submitmobileno=(Button) forgotpasswordview.findViewById(R.id.submitmobileno);
                final EditText submitregisterdmobileno=(EditText) forgotpasswordview.findViewById(R.id.submitregisterdmobileno);
                ImageView backfromlogonpopup=(ImageView) forgotpasswordview.findViewById(R.id.backfromlogonpopup);
                backfromlogonpopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertforsubmitmobileno.dismiss();
                    }
                });
                submitmobileno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input and input failing isEmailValid each get a toast and send
                        // nothing.
                        if(submitregisterdmobileno.getText().toString().trim().isEmpty()){
                            Toast.makeText(User_Login.this,"Enter Registered Emale Id",Toast.LENGTH_SHORT).show();
                        }else{
                            if(!isEmailValid(submitregisterdmobileno.getText().toString().trim())){
                                Toast.makeText(User_Login.this,"Enter Valid Email Id",Toast.LENGTH_SHORT).show();
                            }else{
                                // The span covers the whole text; a RelativeSizeSpan of 1f keeps
                                // the normal size, so only the colour changes.
                                SpannableString ss2=  new SpannableString("  Loading..");
                                ss2.setSpan(new RelativeSizeSpan(1f), 0,ss2.length(), 0);
                                ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss2.length(), 0);
                                progressDialog = new ProgressDialog(User_Login.this);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setMessage(ss2);
                                progressDialog.show();

                                // The email address is sent under the form field "mobile".
                                RequestBody formBody = new FormBody.Builder()
                                        .add("mobile",submitregisterdmobileno.getText().toString().trim())
                                        .build();
                                Request request = new Request.Builder()
                                        .url(getString(R.string.ip)+"checkMemberAndSendOTP.php")
                                        .post(formBody).build();
                                submitapiforforgotpassword.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // On a network failure the spinner is closed and a toast
                                        // asks to check the connection; the email dialog stays
                                        // open for another try.
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                        toast("Check your Network/Internet connection.");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A non-success status closes the response and the spinner
                                        // and shows the same connection toast as a failure.
                                        if (!response.isSuccessful()) {
                                            response.close();
                                            progressDialog.dismiss();
                                            toast("Check your Network/Internet connection.");
                                        } else {
                                            String result=response.body().string();
                                            // Only a body equal to "false", ignoring case, means
                                            // the email is not registered; any other body is taken
                                            // as success without being parsed.
                                            if(result.equalsIgnoreCase("false")){
                                                User_Login.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(User_Login.this,"Email Id is not Register",Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            }else{
                                                // The OTP dialog is built here but created and shown
                                                // on the UI thread below; its back arrow closes it
                                                // through alertforotp.
                                                View otpview = LayoutInflater.from(User_Login.this).inflate(R.layout.otplayout,null);
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(User_Login.this);
                                                alertDialogBuilder.setView(otpview);
                                                ImageView backforotp=(ImageView) otpview.findViewById(R.id.backforotp);
                                                backforotp.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        alertforotp.dismiss();
                                                    }
                                                });

                                                User_Login.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        alertforotp = alertDialogBuilder.create();
                                                        alertforotp.show();
                                                    }
                                                });

                                                // The email dialog is closed once the OTP dialog has
                                                // been queued, so only one dialog remains.
                                                alertforsubmitmobileno.dismiss();
                                            }
                                            // Runs for both replies of a successful response,
                                            // closing the spinner opened before the request.
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                alertforsubmitmobileno = alertDialogBuilder.create();
                alertforsubmitmobileno.show();
            }
        });

        login_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown first and hidden again on each validation failure and
                // after every outcome of the request.
                show_progressbar.setVisibility(View.VISIBLE);
                String mobile=usermobile.getText().toString().trim();
                String password=userpassword.getText().toString().trim();
                // Mobile is checked before password, so only the first empty field gets an error.
                if (usermobile.getText().toString().trim().isEmpty()) {
                    usermobile.setError("Add Mobile no.");
                    show_progressbar.setVisibility(View.GONE);
                } else if (userpassword.getText().toString().trim().isEmpty()) {
                    userpassword.setError("Add Password");
                    show_progressbar.setVisibility(View.GONE);
                } else {

                        RequestBody formBody = new FormBody.Builder()
                                .add("mobile", mobile)
                                .add("password",password)
                                .build();
                        Request request = new Request.Builder()
                                .url(getString(R.string.ip)+"login.php")
                                .post(formBody).build();
                        // Callbacks run on an OkHttp worker thread; view changes are posted to the
                        // UI thread.
                        submitapi.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                User_Login.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        show_progressbar.setVisibility(View.GONE);
                                    }
                                });
                                toast("Check your Network/Internet connection.");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!response.isSuccessful()) {
                                    response.close();
                                    toast("Check your Network/Internet connection.");
                                } else {
                                    String result=response.body().string();
                                    try{
                                        // A body of "false", in any case, means wrong credentials;
                                        // any other body must be JSON with an "id", and a failure
                                        // to parse it shows the connection toast.
                                        if(result.equalsIgnoreCase("false")){
                                            User_Login.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(User_Login.this,"Please Correct Mobile no. or Password",Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        }else{
                                            JSONObject json = new JSONObject(result);
                                            // The id is read on the worker thread and captured as
                                            // final for the runnable below.
                                            final String userid=json.getString("id");

                                            User_Login.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // commit() writes the session flag and user id
                                                    // synchronously, so they are stored before the
                                                    // fragment swap.
                                                    editor.putString(Session,"true");
                                                    editor.putString("user_id",userid);
                                                    editor.commit();
                                                    card_container.setVisibility(View.GONE);
                                                    // Called with the new user id before
                                                    // Insert_Member_Post is shown.
                                                    dataBase.like_count(userid);
                                                    Insert_Member_Post news = new Insert_Member_Post();
                                                    Bundle bundle = new Bundle();
                                                    // Insert_Member_Post receives an empty bundle.
                                                    news.setArguments(bundle);
                                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                                    fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
                                                }
                                            });
                                        }
                                    }catch (Exception e){
                                        toast("Check your Network/Internet connection.");
                                    }
                                }
                                // Runs after every reply, successful or not, so the bar is hidden
                                // once any reply has been handled.
                                User_Login.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        show_progressbar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });

                }
            }
        });
    }
    /**
     * Posts the toast to the UI thread, so network callbacks can call it directly.
     */
    private void toast(final String s){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(User_Login.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent in=new Intent(User_Login.this, Catnavigation.class);
        startActivity(in);
        finish();
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

}
