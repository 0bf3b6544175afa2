/*
 * Reuses SubCategory_Status's fields and its json parsing, but fetches showFavourite.php, keyed by
 * the device's Android ID rather than the member id. After json runs, a null jarray counts as
 * failure. Otherwise it builds a Subcategory_status_Adapter from beanList, total and jarray's
 * length, with key "fav".
 */
package com.ixvoro.statusforwhatsapp;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This device's favourite posts from showFavourite.php, read like a category's posts. A tap opens
 * Single_Post_View in favourite mode, so unfavourite and Back there return here.
 */
public class Favorite extends SubCategory_Status {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sub_category__status, container, false);
        // Catnavigation's show only sets "user_id", so id is null when this fragment comes from
        // the menu, and it is passed to the adapter as is.
        id = getArguments().getString("id");
        user_id = getArguments().getString("user_id");
        count = view.findViewById(R.id.count);
        progressbar_male_page = view.findViewById(R.id.progressbar_male_page);
        final RecyclerView recyclerView = view.findViewById(R.id.male_recycle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Favourites are kept per device, under the Android ID, as insertFavourite.php gets it.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Request request = new Request.Builder().url(getString(R.string.ip) + "showFavourite.php")
                .post(new FormBody.Builder().add("member_id", deviceId).build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is not read on this path, so the response is closed here.
                if (!response.isSuccessful()) {
                    response.close();
                    failed();
                    return;
                }
                // Runs on the OkHttp callback thread, and the inherited fields it fills are read
                // afterwards on the main thread.
                json(response.body().string());
                if (jarray == null) {
                    failed();
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressbar_male_page.setVisibility(View.GONE);
                            // The last argument is jarray's length, which can differ from total.
                            adapterList = new Subcategory_status_Adapter(getContext(), beanList, getActivity(),
                                    getActivity().getSupportFragmentManager(), id, user_id, total, jarray.length());
                            // Set before setAdapter, so every bound row already sees favourite
                            // mode.
                            adapterList.key = "fav";
                            recyclerView.setAdapter(adapterList);
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Unlike DashBoard there is no retry button, only a toast; it is skipped if the fragment is
     * detached.
     */
    private void failed() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar_male_page.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Check Your Network/Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
