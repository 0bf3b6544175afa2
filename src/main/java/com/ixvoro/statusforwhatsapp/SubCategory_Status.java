/*
 * Loads the posts of one category and lists them. When the view is created, it posts the category
 * id, a start value of 0, post type "all" and the device's Android ID to showPost.php, and the
 * reply arrives on an OkHttp worker thread. json() fills beanList, jarray and total from the
 * reply, and the UI thread then builds a Subcategory_status_Adapter over beanList. A failed call,
 * a non-success status or a reply without a data array adds a refresh button that reloads a fresh
 * copy of this fragment. The back key and the help_line menu item swap other fragments into
 * nav_fra.
 */
package com.ixvoro.statusforwhatsapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategory_Status extends Fragment {
    /**
     * Bundle keys written by newInstance and read back into mParam1 and mParam2 in onCreate; the
     * request itself uses the "id" and "user_id" arguments instead.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView count;
    ProgressBar progressbar_male_page;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Taken from the "id" and "user_id" arguments in onCreateView; id is sent as cat_id and is
     * also passed to the adapter, the refresh copy and Select_Show_Post.
     */
    String id, user_id;
    /**
     * Filled by json() on the network thread and given to the adapter as the same list object, so
     * the adapter reads exactly what json() appended.
     */
    List<CategoryBean> beanList = new ArrayList<>();
    /**
     * Stays null until json() finds a "data" array; onResponse treats null as a failed load.
     */
    JSONArray jarray;
    RecyclerView.LayoutManager layoutManager;
    CategoryBean bean;
    /**
     * Text of the reply's "total" field, shown in count and passed to the adapter; null if parsing
     * stopped before it was read.
     */
    String total;
    Subcategory_status_Adapter adapterList;
    private RecyclerView recyclerView;
    String cat_id_back;

    public SubCategory_Status() {
    }

    public static SubCategory_Status newInstance(String param1, String param2) {
        SubCategory_Status fragment = new SubCategory_Status();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sub_category__status, container, false);
        // Arguments are read without a null check, so this fragment must be created with a bundle,
        // as the refresh button does.
        id = getArguments().getString("id");
        user_id = getArguments().getString("user_id");
        layoutManager = new LinearLayoutManager(getActivity());
        count = view.findViewById(R.id.count);
        recyclerView = (RecyclerView) view.findViewById(R.id.male_recycle_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        progressbar_male_page = view.findViewById(R.id.progressbar_male_page);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        // member_id is the device's Android ID, the one favourites are kept under, not user_id.
        String deviceId = Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        OkHttpClient client1 = new OkHttpClient();
        RequestBody body1 = new FormBody.Builder()
                .add("cat_id", id).add("start", "0").add("post_type", "all").add("member_id", deviceId)
                .build();
        Request request1 = new Request.Builder()
                .url(getString(R.string.ip) + "showPost.php")
                .post(body1)
                .build();
        // Both callbacks run on an OkHttp worker thread, so every view change goes through
        // runOnUiThread, either here or inside refreshlayout() and json().
        client1.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                refreshlayout(view);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status closes the response to release its connection before the
                // refresh button is offered.
                if (!response.isSuccessful()) {
                    response.close();
                    refreshlayout(view);
                } else {
                    String result = response.body().string();
                    // json() runs synchronously on this worker thread, so beanList, jarray and
                    // total are set before the checks below read them.
                    json(result);
                    // A reply with no data array (not JSON, or no "data") shows the refresh button.
                    // The fragment may already be detached when the response arrives. In that case
                    // the result is parsed but not shown.
                    if (jarray == null) {
                        refreshlayout(view);
                    } else if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                progressbar_male_page.setVisibility(View.GONE);
                                // num_json counts only the entries in this reply, while total is
                                // the reply's "total" text; 10 entries with total "25" pass 10 and
                                // "25" to the adapter.
                                int num_json = jarray.length();
                                adapterList = new Subcategory_status_Adapter(getContext(), beanList, getActivity(), fragmentManager,id,user_id,total,num_json);
                                recyclerView.setAdapter(adapterList);
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

    /**
     * Builds one CategoryBean per element of "data": post_id becomes the cat id, post_des the
     * category name, like_count the like value and post_type the English field. A missing key or
     * invalid JSON throws into the catch below, so beans added before the failure stay in beanList
     * and jarray may already be set.
     */
    public void json(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            jarray = jobj.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject inloop = jarray.getJSONObject(i);
                final String post_id = inloop.getString("post_id");
                final String post_des = inloop.getString("post_des");
                final String like_count = inloop.getString("like_count");
                final String post_type = inloop.getString("post_type");
                final String added_date = inloop.getString("added_date");
                String name = inloop.getString("name");
                String fav = inloop.getString("fav");
                // Only the text before the first space is kept as the date; a value "A B" stores
                // "A".
                String[] date_split = added_date.split(" ");
                System.out.println(date_split[0]);
                bean = new CategoryBean();
                bean.setCat_id(post_id);
                bean.setCategory_name(post_des);
                bean.setLike(like_count);
                bean.setEnglish(post_type);
                // A fav of "null" in any case, ignoring surrounding spaces, is stored as "nofav";
                // any other value is kept as sent.
                if(fav.trim().equalsIgnoreCase("null")){
                    bean.setFav("nofav");
                }else{
                    bean.setFav(fav);
                }
                // A name that is "null" in any case, or blank after trimming, is shown as "Admin".
                if (!name.equalsIgnoreCase("null") && !name.trim().isEmpty()) {
                    bean.setUser_name(name);
                } else {
                    bean.setUser_name("Admin");
                }
                bean.setDate(date_split[0]);
                beanList.add(bean);
            }
            // Read after the loop, so a reply without "total" still has its posts in beanList but
            // leaves total null and count unchanged.
            total = jobj.getString("total");
            // The count is only updated while the fragment is attached; getActivity() returns null
            // after detach.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count.setText(total);
                    }
                });
            }
        } catch (Exception e) {
            // Errors are printed and swallowed; callers detect failure through jarray staying
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Forwards the uri only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and focused to receive key events,
        // including the back key, through the listener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting on ACTION_UP only means one back press triggers one replacement;
                // returning true consumes the event, while other keys return false and pass
                // through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    DashBoard news = new DashBoard();
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", cat_id_back);
                    bundle.putString("user_id", user_id);
                    news.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
                    return true;
                }
                return false;
            }
        });
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.show_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens Select_Show_Post with this category's id as cat_id; the result of super is still
        // returned for every item.
        if(item.getItemId()== R.id.help_line){
            Select_Show_Post news = new Select_Show_Post();
            Bundle bundle = new Bundle();
            bundle.putString("cat_id",id);
            news.setArguments(bundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
        }
        return super.onOptionsItemSelected(item);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Called from the network callback thread, so the inflation is posted to the UI thread, and
     * nothing happens if the fragment is already detached. Each call adds another button to the
     * refresh_sub_category container. Tapping it replaces this fragment with a new
     * SubCategory_Status holding the same id and user_id, which repeats the whole request.
     */
    public void refreshlayout(final View view){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout container = view.findViewById(R.id.refresh_sub_category);
                    View views = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_refresh_button, null);
                    ImageView refresh = views.findViewById(R.id.refresh);
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            SubCategory_Status home = new SubCategory_Status();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("user_id", user_id);
                            home.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.nav_fra, home).commit();
                        }
                    });
                    container.addView(views);
                }
            });
        }
    }
}
