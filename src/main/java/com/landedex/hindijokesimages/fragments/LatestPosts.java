/*
 * Shows a list of text posts fetched page by page from a web service, or a "No Internet" screen
 * with a settings button when the connectivity check fails. On view creation, fillList posts a
 * "position" offset and createItemList appends each "content" string from the reply to itemList,
 * the same list the DataAdapter displays. When the adapter asks for more, a null placeholder row
 * is shown for two seconds, then startLoadingMore posts the current list size as the next offset
 * and appends the returned rows in place. Taps on row 0 wire touch handlers onto that row's
 * layouts, and taps on any other row open Editor with that row's content.
 */
package com.landedex.hindijokesimages.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.landedex.hindijokesimages.ChatActivity;
import com.landedex.hindijokesimages.R;
import com.landedex.hindijokesimages.activities.Editor;
import com.landedex.hindijokesimages.activities.MainActivity;
import com.landedex.hindijokesimages.adapters.DataAdapter;
import com.landedex.hindijokesimages.functions.ConnectionDetector;
import com.landedex.hindijokesimages.listeners.OnLoadMoreListener;
import com.landedex.hindijokesimages.listeners.RecyclerItemClickListener;
import com.landedex.hindijokesimages.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestPosts extends Fragment {
    private static final String TAG = LatestPosts.class.getSimpleName();
    /**
     * Created only by fillList when receivedCount is 0; both request paths dismiss it in their
     * callbacks.
     */
    ProgressDialog pd;
    Boolean isInternetPresent = false;
    /**
     * Body of the first-page request. loadMoreBody is the body of the load-more requests. Both
     * send a single "position" offset.
     */
    private Map<String, String> firstPageBody = new HashMap<>();
    private Map<String, String> loadMoreBody = new HashMap<>();
    /**
     * Each row map holds one "content" key. This list object is handed to DataAdapter, so adding
     * here and then calling a notify method is what updates the screen; a null entry is the
     * temporary loading row.
     */
    private ArrayList<HashMap<String, String>> itemList = new ArrayList<>();
    private RecyclerView recyclerView;
    private DataAdapter dataAdapter;
    /**
     * Counts array entries taken in by createItemList and is the offset of the first-page request;
     * startLoadingMore does not change it.
     */
    private int receivedCount = 0;
    /**
     * Used only to delay the load-more request by 2000 ms after the loading row appears.
     */
    private Handler handler = new Handler();
    private TextView tvEmptyView;
    private View view;

    public LatestPosts() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Connectivity is checked once per view creation, so the chosen layout stays until the
        // view is created again.
        ConnectionDetector cd = new ConnectionDetector(getContext());
        //checking if internet connection is present
        isInternetPresent = cd.isInternetOn();
        if (isInternetPresent) {

            view = inflater.inflate(R.layout.dealers, container, false);
            tvEmptyView = view.findViewById(R.id.empty_view);
            defineViews();

            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Position 0 is handled as a header row; every other position is used
                            // directly as an index into itemList.
                            switch (position) {
                                case 0: {
                                    // These lookups run inside the tapped row's view, because the
                                    // parameter hides the fragment's view field.
                                    RelativeLayout refresh_layout = view.findViewById(R.id.refreh_layout);
                                    RelativeLayout add_layout = view.findViewById(R.id.add_layout);
                                    RelativeLayout change_location_layout = view.findViewById(R.id.change_location);
                                    // Returning true consumes every touch, so this layout reacts
                                    // to nothing.
                                    if (add_layout != null) {
                                        add_layout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                return true;
                                            }
                                        });
                                    }
                                    if (change_location_layout != null) {
                                        change_location_layout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                // Only the lift that ends a tap opens the screen.
                                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    startActivity(new Intent(getActivity(), ChatActivity.class));
                                                }
                                                return true;
                                            }
                                        });
                                    }
                                    /*
                                    Refresh MainActivity.
                                     */
                                    if (refresh_layout != null) {
                                        // The listeners are set on each tap of row 0 and replace
                                        // any earlier ones, so taps do not stack handlers.
                                        refresh_layout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                                // CLEAR_TOP closes activities above an existing
                                                // MainActivity in the task instead of stacking a new
                                                // copy on top.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // The intent is built on every touch event, but only
                                                // the finger lift starts it.
                                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    startActivity(intent);
                                                }
                                                return true;
                                            }
                                        });
                                    }
                                    break;
                                }
                                default: {
                                    // Example: a tap at position 3 sends itemList.get(3)'s
                                    // "content" to Editor as the "content" extra.
                                    HashMap<String, String> hashMap = itemList.get(position);
                                    Intent intent = new Intent(getActivity(), Editor.class);
                                    intent.putExtra("content", hashMap.get("content"));
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    })
            );
            return view;
        } else {
            // Offline branch: no list or request is set up, only the message and a button.
            view = inflater.inflate(R.layout.no_internet_connection, container, false);
            TextView textView = view.findViewById(R.id.no_internet);
            textView.setText("No Internet");
            Button setting = view.findViewById(R.id.setting_button);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system settings screen with request code 0.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            return view;
        }
    }

    /**
     * Requires view to be inflated already, since the RecyclerView is looked up in it.
     */
    private void defineViews() {
        recyclerView = view.findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView, 1);
    }

    /**
     * Fixed size lets the RecyclerView skip layout passes when only its items change; the first
     * request starts here.
     */
    private void setupRecyclerView(RecyclerView recyclerView, int code) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        fillList(code);
    }

    private void fillList(int code) {
        // The blocking dialog appears only before anything has been received.
        if (receivedCount == 0) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading.....");
            pd.setCancelable(false);
            pd.show();
        }
        // On a fresh fragment receivedCount is 0, so the first request asks for entries from
        // offset "0".
        firstPageBody.put("position", Integer.toString(receivedCount));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "http://jokes-api.example/Apps/hindi_shayari/latest.php", new JSONObject(firstPageBody),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        // createItemList returns itemList itself, so the adapter and the fragment
                        // share one list.
                        dataAdapter = new DataAdapter(createItemList(response), recyclerView, 0);
                        recyclerView.setAdapter(dataAdapter);
                        // Decides between list and empty-state text only after the first page has
                        // been parsed.
                        if (itemList.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            tvEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            tvEmptyView.setVisibility(View.GONE);
                        }
                        dataAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // The placeholder goes at the end, so its index is size - 1.
                                itemList.add(null);
                                dataAdapter.notifyItemInserted(itemList.size() - 1);
                                //Load more data for reyclerview
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Remove loading item
                                        itemList.remove(itemList.size() - 1);
                                        // Uses the size after removal, which equals the
                                        // placeholder's old index: with 20 rows plus the
                                        // placeholder the size is 21, the removal leaves 20, and
                                        // index 20 is reported removed.
                                        dataAdapter.notifyItemRemoved(itemList.size());
                                        //Load data
                                        startLoadingMore();
                                    }
                                }, 2000);
                            }
                        });
                        pd.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes but no adapter is set, so the list stays without
                // rows.
                pd.dismiss();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }
        );

        // Sent through the app-wide Volley queue held by AppController.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void startLoadingMore() {
        // The offset is the current row count, so with 20 rows shown the request sends position
        // "20"; final so the callback can log it.
        final int start = itemList.size();
        Log.d(TAG, "" + start);
        loadMoreBody.put("position", Integer.toString(start));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://jokes-api.example/Apps/hindi_shayari/latest.php", new JSONObject(loadMoreBody), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    // Only "DONE" appends rows; any other value logs the "response" field. A
                    // missing key throws here and skips straight to the catch.
                    if (response.getString("success").equals("DONE")) {
                        JSONArray jsonArray = response.getJSONArray("response");
                        int end = jsonArray.length();
                        Log.d(TAG, start + " " + end);
                        // Covers every entry, indexes 0 to end - 1; each row is announced at its
                        // own new index as it is added.
                        for (int i = 0; i <= end - 1; i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            try {
                                // An entry without "content" is skipped and, unlike in
                                // createItemList, not counted anywhere.
                                hashMap.put("content", jsonArray.getJSONObject(i).getString("content"));
                                itemList.add(hashMap);
                                dataAdapter.notifyItemInserted(itemList.size() - 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Log.d(TAG, response.getString("response"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, after a parse failure, and in the error listener, so
                // every finished request calls setLoaded.
                dataAdapter.setLoaded();
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dataAdapter.setLoaded();
                pd.dismiss();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }

        );

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Appends the page to itemList and returns that same list; the list is never cleared.
     * receivedCount rises once per array entry, including entries whose content could not be read.
     */
    private ArrayList<HashMap<String, String>> createItemList(JSONObject response) {
        try {
            // The flag must equal "DONE" exactly; otherwise the "response" text is logged and the
            // list is left as it was.
            if (response.getString("success").equals("DONE")) {
                JSONArray jsonArray = response.getJSONArray("response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Logs the whole array once per entry, not just the current entry.
                    Log.d(TAG, jsonArray.toString());
                    HashMap<String, String> hashMap = new HashMap<>();
                    try {
                        hashMap.put("content", jsonObject.getString("content"));
                        itemList.add(hashMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Counted even when the entry was skipped, so receivedCount tracks received
                    // entries, not listed items.
                    receivedCount += 1;
                    Log.d(TAG, "Value of receivedCount :: " + receivedCount);
                }

            } else {
                Log.d(TAG, response.getString("response"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after a parse failure, so the adapter gets whatever rows the list already
        // held.
        return itemList;
    }

}
