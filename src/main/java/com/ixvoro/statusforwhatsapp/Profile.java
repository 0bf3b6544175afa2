/*
 * Posts the "user_id" argument as member_id to profile.php. The returned JSON object's name,
 * email, mobile and city fill four TextViews on the main thread. A network failure or any body
 * that is not a JSON object shows a toast instead.
 */
package com.ixvoro.statusforwhatsapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The logged-in member's name, email, mobile and city from profile.php.
 */
public class Profile extends Fragment {
    TextView name, email, mobile, city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        mobile = view.findViewById(R.id.mobile);
        city = view.findViewById(R.id.city);
        // When no member is logged in, Catnavigation's user_id is the string "false", and that is
        // what gets sent.
        Request request = new Request.Builder().url(getString(R.string.ip) + "profile.php")
                .post(new FormBody.Builder().add("member_id", getArguments().getString("user_id")).build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so an error page is parsed too, fails as JSON
                // and lands in the catch.
                try {
                    // profile.php answers "false" for an unknown member, which is no JSON object.
                    final JSONObject json = new JSONObject(response.body().string());
                    // Skips the update once the fragment is detached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optString yields "" for a missing key, so an absent field blanks
                                // its text instead of throwing.
                                name.setText(json.optString("name"));
                                email.setText(json.optString("email"));
                                mobile.setText(json.optString("mobile"));
                                city.setText(json.optString("city"));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Also catches parse errors, so an unknown member gets the same network
                    // message.
                    toast();
                }
            }
        });
        return view;
    }

    private void toast() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Check Your Network/Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
