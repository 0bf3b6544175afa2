/*
 * Fetches a category's posts from showPost.php with this device's Android ID and keeps both texts
 * of each post in a CategoryBean. post_des goes into category_name and post_type into English.
 * Nothing is listed until the Hindi or English button builds a PostAdapter for the chosen field.
 * The Back key replaces this fragment with SubCategory_Status for the same category.
 */
package com.ixvoro.statusforwhatsapp;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The category's posts from showPost.php, listed in Hindi (post_des) or English (post_type) as the
 * buttons choose. Back returns to SubCategory_Status for the category.
 */
public class Select_Show_Post extends Fragment {
    /**
     * Read from the argument "cat_id", whereas SubCategory_Status uses "id".
     */
    String cat_id;
    /**
     * Only touched on the main thread: the reply is appended by runOnUiThread and read by show.
     */
    List<CategoryBean> beanList = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_show_post, container, false);
        cat_id = getArguments().getString("cat_id");
        recyclerView = view.findViewById(R.id.post_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The buttons work at once, so a tap before the reply arrives passes the list while it is
        // still empty.
        view.findViewById(R.id.hindi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("post_des");
            }
        });
        view.findViewById(R.id.english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("post_type");
            }
        });

        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Request request = new Request.Builder().url(getString(R.string.ip) + "showPost.php")
                .post(new FormBody.Builder().add("cat_id", cat_id).add("start", "0").add("post_type", "all")
                        .add("member_id", deviceId).build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast("Check Your Network/Internet Connection.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is not checked; a non-JSON body or a missing "data", "post_des" or
                // "post_type" throws and shows the toast.
                try {
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    // Built in a local list so that beanList gets all the posts in one step on the
                    // main thread, or none if parsing fails.
                    final List<CategoryBean> posts = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        CategoryBean bean = new CategoryBean();
                        // For example, {"post_des":"a","post_type":"b"} gives category_name "a"
                        // and English "b".
                        bean.setCategory_name(data.getJSONObject(i).getString("post_des"));
                        bean.setEnglish(data.getJSONObject(i).getString("post_type"));
                        posts.add(bean);
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                beanList.addAll(posts);
                            }
                        });
                    }
                } catch (Exception e) {
                    toast("Check Your Network/Internet Connection.");
                }
            }
        });
        return view;
    }

    /**
     * hind_english is the field key, "post_des" or "post_type", that PostAdapter is told to show.
     * Each tap installs a new adapter.
     */
    private void show(String hind_english) {
        recyclerView.setAdapter(new PostAdapter(getActivity(), beanList, getActivity(),
                getActivity().getSupportFragmentManager(), cat_id, hind_english));
    }

    private void toast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus for its key listener to receive Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps one press from firing twice, since both DOWN and
                // UP are delivered.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    SubCategory_Status news = new SubCategory_Status();
                    Bundle bundle = new Bundle();
                    // SubCategory_Status reads the category under "id".
                    bundle.putString("id", cat_id);
                    news.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, news).commit();
                    // Consuming the key keeps the activity from handling Back and finishing.
                    return true;
                }
                return false;
            }
        });
    }
}
