/*
 * Shows one post at a time from a list of CategoryBean items, with its two texts, like count,
 * date, writer and a "current / total" counter, and lets the user page through the list with arrow
 * taps or horizontal swipes. Two indices drive the screen: positioning picks the bean that
 * setvalue shows and that every button acts on, and previous_int is the one-based number in the
 * counter, kept one ahead of positioning once onCreateView ends. Like and favourite taps post
 * forms to the server with OkHttp, then on the UI thread swap in an updated copy of the tapped
 * bean and refresh the icons only if that post is still shown. Some forward steps are held back by
 * an interstitial ad whose close handler makes the step instead. The list survives recreation
 * through the saved-instance bundle, and the back key replaces this fragment with one chosen by
 * key.
 */
package com.ixvoro.statusforwhatsapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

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

public class Single_Post_View extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Touch-down and touch-up coordinates of the last gesture on the post layout; only the x
     * values decide the swipe direction.
     */
    float x1, x2;
    float y1, y2;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * The posts being paged: it starts empty, is replaced by the constructor argument or the saved
     * copy, and single slots are overwritten by the like and favourite replies; with an empty
     * list, get(positioning) in the button handlers throws IndexOutOfBoundsException.
     */
    List<CategoryBean> beanList1 = new ArrayList<>();
    /**
     * key picks the mode: "one" sends the back key to SubCategory_Status and keeps this screen
     * open on unfavourite, while any other value uses Favorite; id and user_id are only handed on
     * to the next fragment, and result holds the last like reply body.
     */
    String key, id, user_id, result;
    ImageView select_favorite, select_favorite2, copy_post, copy_post2, image_post, image_post2, dilikestatus, previous,
            nxtarrow, messageing_post, messageing_post2, share_post, share_post2;
    ImageView like_image, imageView1, whatsapp_post, whatsapp_post2;
    TextView textView1, textView2, total_count_remain, date, writer_name, like_count;
    Drawable imglike, imgdislike;
    PostLike postLike;
    String name, post_des;
    /**
     * positioning is the zero-based index of the shown post; previous_int is the one-based counter
     * value and moves in step with positioning.
     */
    int positioning, previous_int;
    int sdk = Build.VERSION.SDK_INT;
    Uri uri;
    InterstitialAd mInterstitialAd;

    public Single_Post_View() {
        // Required empty public constructor
    }

    /**
     * A non-default constructor passes in the list. When the system recreates the fragment it uses
     * the no-argument constructor, and onCreate takes the list back from the saved state.
     */
    @SuppressLint("ValidFragment")
    public Single_Post_View(List<CategoryBean> beanList1) {
        this.beanList1 = beanList1;
    }


    /**
     * Stores the two strings under param1 and param2, which onCreate copies into mParam1 and
     * mParam2.
     */
    public static Single_Post_View newInstance(String param1, String param2) {
        Single_Post_View fragment = new Single_Post_View();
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
        // On recreation, the no-argument constructor leaves beanList1 empty, so the saved list
        // replaces it; the cast is unchecked and relies on the value onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            beanList1 = (List<CategoryBean>) savedInstanceState.getSerializable("beanList1");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putSerializable needs a Serializable value and the List
        // interface isn't one; saving works only if every CategoryBean is serializable as well.
        outState.putSerializable("beanList1", new ArrayList<>(beanList1));
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single__post__view, container, false);

        // A new interstitial is made and starts loading each time the view is created; loading is
        // asynchronous, so isLoaded in nxtfun stays false until it finishes.
        mInterstitialAd = new InterstitialAd(getActivity());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.full_banner_id));

        // DEVICE_ID_EMULATOR marks requests made from an emulator as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        // Runs when the user dismisses the ad that nxtfun showed, and makes the forward step that
        // the tap was held back for, with the same end-of-list check as nxtfun.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Example: 6 posts, positioning 5, previous_int 6; the ad shown at position 5
                // closes, 6 >= 6, so only "No Data" appears and the index stays put.
                if (previous_int >= beanList1.size()) {
                    Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        positioning = positioning + 1;
                        previous_int = previous_int + 1;
                        setvalue(previous_int);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
                // An interstitial is shown only once, so a fresh one is requested at once for the
                // next held-back step.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();

                // Load ads into Interstitial Ads
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // Bundle.getInt returns 0 when "positioning" is absent, so both indices then start at the
        // first post.
        key = getArguments().getString("one");
        id = getArguments().getString("id");
        user_id = getArguments().getString("user_id");
        positioning = getArguments().getInt("positioning");
        // previous_int equals positioning here, so the first setvalue call writes positioning as
        // the counter; the counter is rewritten after previous_int is raised by one further down.
        previous_int = getArguments().getInt("positioning");
        imgdislike = getResources().getDrawable(R.drawable.unlike);
        imglike = getResources().getDrawable(R.drawable.liked);
        select_favorite = (ImageView) rootView.findViewById(R.id.select_favorite);
        select_favorite2 = (ImageView) rootView.findViewById(R.id.select_favorite2);
        copy_post = (ImageView) rootView.findViewById(R.id.copy_post);
        copy_post2 = (ImageView) rootView.findViewById(R.id.copy_post2);
        image_post = (ImageView) rootView.findViewById(R.id.image_post);
        image_post2 = (ImageView) rootView.findViewById(R.id.image_post2);
        dilikestatus = (ImageView) rootView.findViewById(R.id.dilikestatus);
        previous = (ImageView) rootView.findViewById(R.id.previous);
        nxtarrow = (ImageView) rootView.findViewById(R.id.next);
        messageing_post = (ImageView) rootView.findViewById(R.id.messageing_post);
        messageing_post2 = (ImageView) rootView.findViewById(R.id.messageing_post2);
        share_post = (ImageView) rootView.findViewById(R.id.share_post);
        share_post2 = (ImageView) rootView.findViewById(R.id.share_post2);
        like_count = (TextView) rootView.findViewById(R.id.like_count);
        like_image = (ImageView) rootView.findViewById(R.id.thumbstatus);
        imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        whatsapp_post = (ImageView) rootView.findViewById(R.id.whatsapp_post);
        whatsapp_post2 = (ImageView) rootView.findViewById(R.id.whatsapp_post2);
        total_count_remain = (TextView) rootView.findViewById(R.id.total_count_remain);
        date = (TextView) rootView.findViewById(R.id.date);
        writer_name = (TextView) rootView.findViewById(R.id.writer_name);

        // Fills the views for the starting post and sets post_des, which callurl and checklike
        // read.
        setvalue(previous_int);

        copy_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Gets a handle to the clipboard service.
                String CopyText = textView1.getText().toString();
                // Empty text only shows "Nothing to Copy"; otherwise the older
                // android.text.ClipboardManager is used below API 11, and from API 11 on the
                // android.content one with a plain-text ClipData labelled "Clip".
                if (CopyText.length() != 0) {
                    if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(CopyText);
                        Toast.makeText(getActivity().getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Clip", CopyText);
                        Toast.makeText(getActivity().getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                        clipboard.setPrimaryClip(clip);
                    }

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Nothing to Copy", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same as the copy handler above, but for textView2, which setvalue fills with the English
        // text.
        copy_post2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Gets a handle to the clipboard service.
                String CopyText = textView2.getText().toString();
                if (CopyText.length() != 0) {
                    if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(CopyText);
                        Toast.makeText(getActivity().getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Clip", CopyText);
                        Toast.makeText(getActivity().getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                        clipboard.setPrimaryClip(clip);
                    }

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Nothing to Copy", Toast.LENGTH_SHORT).show();
                }
            }
        });


        whatsapp_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the send to that single app, and the chooser wraps it; the ""
                // + prefix turns a null name into the text "null".
                CategoryBean bean = beanList1.get(positioning);
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "" + bean.getCategory_name());
                whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                v.getContext().startActivity(Intent.createChooser(whatsappIntent, "Share image File"));
            }
        });

        whatsapp_post2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the English text of the same post in the same way.
                CategoryBean bean = beanList1.get(positioning);
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "" + bean.getEnglish());
                whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                v.getContext().startActivity(Intent.createChooser(whatsappIntent, "Share image File"));
            }
        });

        like_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the post id with its current like count; the reply body is taken as the
                // new count.
                CategoryBean bean = beanList1.get(positioning);
                // The reply belongs to this post, even if another one is shown when it arrives.
                final int tapped = positioning;
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("post_id", "" + bean.getCat_id())
                        .add("like_count", "" + bean.getLike())
                        .build();
                final Request request = new Request.Builder()
                        .url(getString(R.string.ip) + "updatePostLikes.php")
                        .post(body)
                        .build();

                // OkHttp runs both callbacks on a background thread, which is why views are
                // touched only inside runOnUiThread and messages go through toast.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        toast("Check Your Network/Internet Connection.");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once and is read before the status check;
                        // result is then read by the UI runnable.
                        result = response.body().string();
                        if (!response.isSuccessful()) {
                            toast("Check Your Network/Internet Connection.");
                        } else if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Storing the id in the local table is what makes checklike
                                    // show this post as liked the next time it is displayed.
                                    postLike = new PostLike(getActivity());
                                    postLike.insertdata("" + bean.getCat_id());
                                    if (tapped == positioning) {
                                        like_count.setText(result);
                                    }
                                    // The slot replaced is the tapped post's, whichever post is
                                    // shown when the runnable runs.
                                    CategoryBean bean = beanList1.get(tapped);
                                    // A new bean copies every field of the old one and replaces
                                    // the like count with the reply, so the list keeps the new
                                    // count when the user pages away and back.
                                    CategoryBean sortBean = new CategoryBean();
                                    sortBean.setLike(result);
                                    sortBean.setFav(bean.getFav());
                                    sortBean.setCategory_name(bean.getCategory_name());
                                    sortBean.setEnglish(bean.getEnglish());
                                    sortBean.setDate(bean.getDate());
                                    sortBean.setUser_name(bean.getUser_name());
                                    sortBean.setCat_id(bean.getCat_id());
                                    beanList1.set(tapped, sortBean);
                                    try {
                                        if (tapped == positioning) {
                                            dilikestatus.setVisibility(View.VISIBLE);
                                            like_image.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });


        // Offers the first text to any app that takes text/plain, through a chooser; 111 is the
        // request code passed with it.
        share_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CategoryBean bean = beanList1.get(positioning);
                Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, bean.getCategory_name() + "");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                startActivityForResult(
                        Intent.createChooser(sharingIntent, "Choose option"),
                        111);

            }
        });

        // Same share for the English text.
        share_post2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryBean bean = beanList1.get(positioning);
                Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, bean.getEnglish() + "");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                startActivityForResult(
                        Intent.createChooser(sharingIntent, "Choose option"),
                        111);

            }
        });
        // Both favourite icons call callurl, and the server's reply decides whether the post ends
        // up favourite or not.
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

        // From here on previous_int is positioning + 1. Example: opening at positioning 3 of 10
        // posts makes previous_int 4 and the counter "4 / 10".
        previous_int = previous_int + 1;
        total_count_remain.setText(previous_int + " / " + beanList1.size());
        // Prints each post's index and name to standard output.
        for (int i = 0; i < beanList1.size(); i++) {
            CategoryBean bean = beanList1.get(i);
            System.out.println("qwertyuiop=" + i + "== " + bean.getCategory_name());
        }
        // The arrows and the swipes below share previousfun and nxtfun, so both kinds of input
        // follow the same bounds and ad rules.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousfun();
            }
        });

        nxtarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nxtfun();

            }
        });

        // The target package is set with no chooser, so startActivity throws
        // ActivityNotFoundException when that app is missing, and the catch turns that into a
        // message.
        messageing_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryBean bean = beanList1.get(positioning);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + bean.getCategory_name());
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.facebook.orca");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
            }
        });

        messageing_post2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same send for the English text, with the same missing-app handling.
                CategoryBean bean = beanList1.get(positioning);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + bean.getEnglish());
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.facebook.orca");
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Replaces this fragment in nav_fra with Final_View, passing the same list and index plus
        // the first text as show_post, so the next screen works on the same data.
        image_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryBean bean = beanList1.get(positioning);
                Final_View news = new Final_View(beanList1);
                Bundle assume = new Bundle();
                assume.putInt("positioning", positioning);
                assume.putString("id", id);
                assume.putString("one", key);
                assume.putString("user_id", user_id);
                assume.putString("show_post", bean.getCategory_name());
                news.setArguments(assume);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
            }
        });

        image_post2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as above, with the English text as show_post.
                CategoryBean bean = beanList1.get(positioning);
                Final_View news = new Final_View(beanList1);
                Bundle assume = new Bundle();
                assume.putInt("positioning", positioning);
                assume.putString("id", id);
                assume.putString("one", key);
                assume.putString("user_id", user_id);
                assume.putString("show_post", bean.getEnglish());
                news.setArguments(assume);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
            }
        });

        LinearLayout view = (LinearLayout) rootView.findViewById(R.id.f_view);

        // Returning true for ACTION_DOWN is what lets this view receive the later ACTION_UP; any
        // horizontal difference counts as a swipe, with no distance threshold, and equal x values
        // do nothing.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // when user first touches the screen we get x and y coordinate
                    case MotionEvent.ACTION_DOWN: {
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        x2 = event.getX();
                        y2 = event.getY();

                        //if left to right sweep event on screen
                        if (x1 < x2) {
                            // Example: down at x 100 and up at x 300 is a left-to-right swipe,
                            // which goes back one post.
                            previousfun();

                        }

                        // if right to left sweep event on screen
                        if (x1 > x2) {
                            nxtfun();
                        }

                        break;
                    }
                }
                return true;
            }
        });
        return rootView;
    }

    /**
     * Toggles the favourite state of the post whose id is in post_des, keyed by the device's Android
     * ID. The server's trimmed reply is "favourite" or "unfavourite", matched without case. Any
     * other reply is reported as a network problem.
     */
    public void callurl() {
        // The reply belongs to the post shown now, even if another one is shown when it arrives.
        final int tapped = positioning;
        // The device's Android ID, not the user_id field, names the user to the server, so
        // favourites are tied to the device.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        OkHttpClient client = new OkHttpClient();

        // post_des was set by setvalue for the post shown now, so it names the same post as
        // tapped.
        RequestBody body = new FormBody.Builder()
                .add("post_id", post_des)
                .add("user_id", deviceId)
                .build();


        final Request request = new Request.Builder()
                .url(getString(R.string.ip) + "insertFavourite.php")
                .post(body)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast("Check Your Network/Internet Connection.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing releases the connection, since the body isn't read on this path.
                    response.close();
                    toast("Check Your Network/Internet Connection.");
                } else {
                    // Surrounding whitespace is trimmed first, so a reply such as "favourite"
                    // followed by a newline still matches.
                    String cmp = response.body().string().trim();
                    // Read before the runnable runs, so the copy is built from the bean at tapped
                    // as it stood when the reply arrived.
                    final CategoryBean bean = beanList1.get(tapped);
                    final CategoryBean sortBean = new CategoryBean();
                    if (cmp.equalsIgnoreCase("favourite")) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tapped == positioning) {
                                        select_favorite.setVisibility(View.GONE);
                                        select_favorite2.setVisibility(View.VISIBLE);
                                    }
                                    // setvalue only tests for "nofav" (trimmed, any case), so this
                                    // value, like any other, shows the post as favourite.
                                    sortBean.setFav("ssss");
                                    sortBean.setLike(bean.getLike());
                                    sortBean.setCategory_name(bean.getCategory_name());
                                    sortBean.setEnglish(bean.getEnglish());
                                    sortBean.setDate(bean.getDate());
                                    sortBean.setUser_name(bean.getUser_name());
                                    sortBean.setCat_id(bean.getCat_id());
                                    beanList1.set(tapped, sortBean);
                                    toast("Post is favourite");
                                }
                            });
                    } else if (cmp.equalsIgnoreCase("unfavourite")) {
                        toast("Post is unfavourite");
                                // With key "one" the post stays open and its icons and list slot
                                // flip to not favourite; with any other key the screen is replaced
                                // by Favorite, the same target the back key uses in that mode.
                                if (key.equalsIgnoreCase("one")) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tapped == positioning) {
                                                    select_favorite.setVisibility(View.VISIBLE);
                                                    select_favorite2.setVisibility(View.GONE);
                                                }
                                                sortBean.setFav("nofav");
                                                sortBean.setLike(bean.getLike());
                                                sortBean.setCategory_name(bean.getCategory_name());
                                                sortBean.setEnglish(bean.getEnglish());
                                                sortBean.setDate(bean.getDate());
                                                sortBean.setUser_name(bean.getUser_name());
                                                sortBean.setCat_id(bean.getCat_id());
                                                beanList1.set(tapped, sortBean);
                                            }
                                        });
                                    }
                                } else if (getActivity() != null) {
                                    // The switch runs on the UI thread, and still happens when the
                                    // reply comes after the activity's state was saved.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // id and user_id are handed on so Favorite opens with
                                            // the same values this fragment received.
                                            Favorite news = new Favorite();
                                            Bundle assume = new Bundle();
                                            assume.putString("id", id);
                                            assume.putString("user_id", user_id);
                                            news.setArguments(assume);
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commitAllowingStateLoss();
                                        }
                                    });
                                }

                    } else {
                        toast("Check Your Network/Internet Connection.");
                    }
                }
            }
        });
    }


    /**
     * Posts the message to the UI thread, so it can be called from OkHttp callbacks; when the
     * fragment is detached nothing is shown.
     */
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


    /**
     * Example: at positioning 0 the tap only shows "No Data"; at positioning 3 with previous_int 4
     * it moves to 2, and the counter reads "3 / 10" for 10 posts.
     */
    private void previousfun() {
        try {
            if (positioning != 0) {
                System.out.println("positioning_before=" + positioning);
                positioning = positioning - 1;
                previous_int = previous_int - 1;
                setvalue(previous_int);
            } else {
                Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("prev error");
        }
    }

    /**
     * Shows the post at positioning; the parameter is only the number written into the counter, so
     * callers pass previous_int. Any exception, such as an index past the end or a null fav, is
     * printed and stops the remaining updates, and views set before it keep their new values.
     */
    public void setvalue(int previous_int) {
        try {
            CategoryBean bean = beanList1.get(positioning);
            textView1.setText(bean.getCategory_name());
            textView2.setText(bean.getEnglish());
            like_count.setText(bean.getLike());
            date.setText(bean.getDate());
            writer_name.setText(bean.getUser_name());
            total_count_remain.setText(previous_int + " / " + beanList1.size());
            // post_des has to follow the shown post, since callurl and checklike both read it.
            post_des = bean.getCat_id();
            if (bean.getFav().trim().equalsIgnoreCase("nofav")) {
                select_favorite.setVisibility(View.VISIBLE);
                select_favorite2.setVisibility(View.GONE);
            } else {
                select_favorite.setVisibility(View.GONE);
                select_favorite2.setVisibility(View.VISIBLE);
            }
            // Runs after post_des is set, because it compares the stored ids against it.
            checklike();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the post as liked if its id is found in the local post_detail table, comparing
     * case-insensitively against post_des. Each row that doesn't match resets the views to
     * unliked, and a match ends the search at once. If the table has no rows, neither view's
     * visibility is changed. The cursor and the database are closed on every path.
     */
    private void checklike() {
        // A fresh helper is opened for each check and closed at the end of this method.
        postLike = new PostLike(getActivity());
        SQLiteDatabase sqLiteDatabase = postLike.getReadableDatabase();
        Cursor cursor;
        // Every stored id is read and compared in Java rather than filtered in SQL.
        String select_data = "SELECT post from post_detail";
        cursor = sqLiteDatabase.rawQuery(select_data, null);
        if (cursor != null && cursor.moveToFirst()) {
            // every row is checked, the first one included
            do {
                if (cursor.getString(0).equalsIgnoreCase(post_des)) {
                    dilikestatus.setVisibility(View.VISIBLE);
                    like_image.setVisibility(View.GONE);
                    break;
                }
                dilikestatus.setVisibility(View.GONE);
                like_image.setVisibility(View.VISIBLE);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        postLike.close();

    }

    /**
     * Each tap moves one post forward, but whenever positioning is a multiple of 5 (0, 5, 10, …)
     * and an ad has loaded, the tap shows the interstitial instead, and the step to the next post
     * happens only in onAdClosed. With no ad loaded (offline or no fill) the tap advances at once.
     */
    private void nxtfun() {

        // The ad check comes before the end-of-list check, so on a last post whose index is a
        // multiple of five the ad still shows, and onAdClosed then reports "No Data".
        if (positioning % 5 == 0 && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (previous_int >= beanList1.size()) {
            Toast.makeText(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
        } else {
            try {
                positioning = positioning + 1;
                previous_int = previous_int + 1;
                setvalue(previous_int);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Forwards the uri to mListener when one is set; onDetach clears it, so after that the call
     * does nothing.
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

    /**
     * The key listener is attached again on each resume; the root view must be focusable and
     * focused for key events to reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled, and returning true consumes it; any
                // other key or action returns false and is left to the default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Key "one" returns to SubCategory_Status, and any other value to
                        // Favorite; each is given id and user_id.
                        if (key.equalsIgnoreCase("one")) {
                            SubCategory_Status news = new SubCategory_Status();
                            Bundle assume = new Bundle();
                            assume.putString("id", id);
                            assume.putString("user_id", user_id);
                            news.setArguments(assume);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
                        } else {
                            Favorite news = new Favorite();
                            Bundle assume = new Bundle();
                            assume.putString("id", id);
                            assume.putString("user_id", user_id);
                            news.setArguments(assume);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.nav_fra, news).commit();
                        }

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Callback for the host, reached only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
