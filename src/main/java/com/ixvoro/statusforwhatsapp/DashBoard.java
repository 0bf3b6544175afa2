/*
 * Posts an empty form to categories.php and flattens every category's subCategories into beanList,
 * keeping server order. It then hides the progress bar and sets the adapter on the main thread. A
 * network error, a non-2xx status or any parse error instead calls refreshlayout. Each row shows
 * its name and its 1-based position, and a tap replaces this fragment with SubCategory_Status,
 * passing the row's cat_id and user_id.
 */
package com.ixvoro.statusforwhatsapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * The start screen: every subcategory from categories.php, in server order. A tap opens
 * SubCategory_Status for that subcategory.
 */
public class DashBoard extends Fragment {
    String user_id;
    /**
     * Filled on the OkHttp callback thread before the adapter is posted to the main thread, so the
     * adapter never sees a half-built list.
     */
    List<CategoryBean> beanList = new ArrayList<>();
    RecyclerView recyclerView;
    ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sub_category__status, container, false);
        // Needs arguments to be set; Catnavigation's show and the refresh button both set them.
        user_id = getArguments().getString("user_id");
        recyclerView = view.findViewById(R.id.male_recycle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressbar = view.findViewById(R.id.progressbar_male_page);

        Request request = new Request.Builder().url(getString(R.string.ip) + "categories.php")
                .post(new FormBody.Builder().build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                refreshlayout(view);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read on this path, so the response is closed here to release
                // its connection.
                if (!response.isSuccessful()) {
                    response.close();
                    refreshlayout(view);
                    return;
                }
                try {
                    // Expects
                    // {"categories":[{"subCategories":[{"cat_id":..,"category_name":..}]}]}. For
                    // example, two categories holding 2 and 1 subcategories give 3 rows, numbered
                    // 1 to 3. A missing key throws and falls into the catch.
                    JSONArray categories = new JSONObject(response.body().string()).getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONArray subCategories = categories.getJSONObject(i).getJSONArray("subCategories");
                        for (int a = 0; a < subCategories.length(); a++) {
                            JSONObject inloop = subCategories.getJSONObject(a);
                            CategoryBean bean = new CategoryBean();
                            bean.setCat_id(inloop.getString("cat_id"));
                            bean.setCategory_name(inloop.getString("category_name"));
                            // If parsing fails partway, the rows added so far stay in beanList,
                            // but no adapter is set.
                            beanList.add(bean);
                        }
                    }
                } catch (Exception e) {
                    refreshlayout(view);
                    return;
                }
                // getActivity is null once the fragment is detached before the reply arrives, and
                // the UI update is then skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressbar.setVisibility(View.GONE);
                            recyclerView.setAdapter(new DashBoardAdapter());
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Adds a refresh button in place of the list; a tap loads a new DashBoard with the same
     * arguments.
     */
    public void refreshlayout(final View view) {
        // Failure callbacks arrive off the main thread, so the button is added through
        // runOnUiThread, and only while the fragment is still attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.GONE);
                    // Inflating with a null parent means the layout_ attributes on the button
                    // layout's root are ignored.
                    View views = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_refresh_button, null);
                    ImageView refresh = views.findViewById(R.id.refresh);
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DashBoard news = new DashBoard();
                            // Reusing the same arguments carries user_id into the new load.
                            news.setArguments(getArguments());
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, news).commit();
                        }
                    });
                    ((LinearLayout) view.findViewById(R.id.refresh_sub_category)).addView(views);
                }
            });
        }
    }

    class DashBoardAdapter extends RecyclerView.Adapter<DashBoardAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView icon_text, icon_text_number;
            CardView icon_layout;

            MyViewHolder(View userview) {
                super(userview);
                icon_text = userview.findViewById(R.id.icon_text);
                icon_text_number = userview.findViewById(R.id.icon_text_number);
                icon_layout = userview.findViewById(R.id.icon_layout);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategories_status, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final CategoryBean bean = beanList.get(position);
            holder.icon_text.setText(bean.getCategory_name());
            // position is 0-based, so the first row shows "1".
            holder.icon_text_number.setText((position + 1) + "");
            holder.icon_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubCategory_Status news = new SubCategory_Status();
                    Bundle bundle = new Bundle();
                    // SubCategory_Status reads the subcategory under the key "id".
                    bundle.putString("id", bean.getCat_id());
                    bundle.putString("user_id", user_id);
                    news.setArguments(bundle);
                    // commit is asynchronous, so the title is set before the new fragment is
                    // actually shown.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_fra, news).commit();
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(bean.getCategory_name());
                }
            });
        }

        @Override
        public int getItemCount() {
            return beanList.size();
        }
    }
}
