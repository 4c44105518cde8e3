/*
 * Shows a pull-to-refresh, searchable list of weather posts fetched from a remote JSON service.
 * onCreate uses the stored area preference to choose an area-filtered fetch or an all-areas fetch.
 * The Volley response's "result" array goes to parseJson, whose AsyncTask builds ListItem rows off
 * the main thread, appends them to listItems and installs a fresh CardAdapter. listItems is the
 * shared full list that the empty-state toggle, the search filter and the collapse handler all
 * read. Pulling to refresh restarts the host activity instead of fetching again in place.
 */
package com.torvazo.cityfi.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torvazo.cityfi.AreaPreference;
import com.torvazo.cityfi.MyPreferences;
import com.torvazo.cityfi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends Fragment implements SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Full unfiltered rows. Parsing only appends to this list, and filter() builds new lists from
     * it without changing it.
     */
    private List<ListItem> listItems;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Read from MyPreferences in onCreate and sent as the mobile query parameter of the area-wise
     * fetch.
     */
    private String mobile;
    MyPreferences myPreferences;
    AreaPreference areaPreference;

    private CardAdapter cardAdapter;
    private JSONArray resultArray, jsonArray;
    ImageView empty_imgview;
    /**
     * Empty-state view, shown in place of recyclerView whenever listItems is empty.
     */
    RelativeLayout goneRelative;
    public WeatherFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        empty_imgview = view.findViewById(R.id.empty_imgview);

        goneRelative = view.findViewById(R.id.goneRelative);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.onSaveInstanceState();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // Both branches set the list or empty-state visibility for the current contents and then
        // restart the activity, so the reload comes from a fresh fetch rather than from this
        // listener.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (listItems.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            goneRelative.setVisibility(View.VISIBLE);
                            cardAdapter.notifyDataSetChanged();
                            refresh();
                        }else {
                            recyclerView.setVisibility(View.VISIBLE);
                            goneRelative.setVisibility(View.GONE);
                            cardAdapter.notifyDataSetChanged();
                            refresh();
                        }
                        // Hides the spinner right away, because no request is awaited here.
                        mSwipeRefreshLayout.setRefreshing(false);
                        cardAdapter.notifyDataSetChanged();

                    }
                }
        );



        // The fragment instance can outlive its view, so rows kept from an earlier view are reused
        // rather than replaced.
        if (listItems == null) {
            listItems = new ArrayList<>();
        }

        cardAdapter = new CardAdapter(listItems, getContext());
        recyclerView.setAdapter(cardAdapter);

        // Without this, onCreateOptionsMenu is never called and the search action is not added.
        setHasOptionsMenu(true);

        return view;
    }
    /**
     * Relaunches the host activity with its own intent, which creates a new fragment and a new
     * fetch.
     */
    private void refresh()
    {
        Intent intent = getActivity().getIntent();
        // NEW_TASK together with CLEAR_TASK makes the relaunch start a fresh task and finish the
        // current activity stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Zero resources on both sides of startActivity suppress the enter and exit animations, so
        // the restart looks like an in-place reload.
        getActivity().overridePendingTransition(0, 0);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferences = new MyPreferences(getContext());
        mobile = myPreferences.getUserName();
        Log.e("Mobile",mobile);
        areaPreference = new AreaPreference(getContext());

        // Only "allarea" selects the unfiltered fetch. "myarea", "" and any other value all use
        // getDataArea, so an unset preference defaults to the area-wise list.
        if (areaPreference.getPreferenceAreaArea().equals("myarea")) {
            getDataArea();
        } else if (areaPreference.getPreferenceAreaArea().equals("allarea")) {
            getData();
        } else if (areaPreference.getPreferenceAreaArea().equals("")){
            getDataArea();
        } else {
            getDataArea();
        }
    }

    /**
     * Runs from the Volley response callback on the main thread, and each call appends another
     * batch to listItems.
     */
    private void parseJson(JSONArray jsonArray){

        // The parsed rows go into listItems in onPostExecute. The declared HashMap result type is
        // never filled, so the result is always null.
        class JSONParse extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
            private final List<ListItem> parsed = new ArrayList<>();
            @Override
            protected void onPreExecute() {

                super.onPreExecute();


            }
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
                // A JSONException on one field skips that item's remaining setters, but the item
                // is still added. For example, an object with no "text" key keeps its image and
                // headline but has no text, author, time, id or likes.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // creating a new item object
                    ListItem listItem = new ListItem();
                    try {
                        JSONObject json = jsonArray.getJSONObject(i);
                        listItem.setImageUrl(json.getString("image"));
                        listItem.setHeadline(json.getString("headline"));
                        listItem.setText(json.getString("text"));
                        listItem.setAuthenticatedBy(json.getString("authenticated_by"));
                        listItem.setTime(json.getString("timestamp"));
                        listItem.setId(json.getString("id"));
                        listItem.setLikes(json.getString("likes"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs on the background thread, so the rows join the list in onPostExecute.
                    parsed.add(listItem);
                }
                return null;
            }
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>>  result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so listItems and the views are only
                // touched there.
                listItems.addAll(parsed);
                // The adapter is replaced here. The search filter and the collapse handler use
                // cardAdapter, so they act on this new instance.
                cardAdapter = new CardAdapter(listItems, getActivity());
                // The empty check comes after the adapter swap, so a response with zero rows shows
                // goneRelative instead of a blank list.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(cardAdapter);
                if (listItems.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    goneRelative.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    goneRelative.setVisibility(View.GONE);
                }
            }
            // The argument is ignored; a fresh task parses the captured array
            public void execute(JSONArray jsonArray) {
                // The task that actually runs is this new instance, not the one created in
                // parseJson.
                new JSONParse().execute();

            }

        }
        JSONParse jsonParse = new JSONParse();
        // The field passed here is never read; the array handed to parseJson is the one parsed.
        jsonParse.execute(WeatherFragment.this.jsonArray);

    }
    /**
     * Fetches the area-wise weather posts for the stored mobile number. Only the response's
     * "result" array is used, and a missing key is logged and leaves the list unchanged.
     */
    public void getDataArea(){
        // The mobile number is encoded into the query string and sent over https.
        final JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://www.newsfeed.example/NewFeed/fetchAreawise.php?weather=yes&&mobile="+Uri.encode(mobile), null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        Log.e("MyJson",""+response);
                        Log.e("MyLink","https://www.newsfeed.example/NewFeed/fetchAreawise.php?category_all=yes&&mobile="+mobile);
                        try {
                            resultArray = response.getJSONArray("result");
                            parseJson(resultArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error.Response", error.toString());
                    }
                }
        );
        // add it to the RequestQueue
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(getRequest);
        queue.addRequestFinishedListener(request -> queue.stop());
    }
    /**
     * Same flow as getDataArea, but it asks for weather posts from all areas and sends no mobile
     * parameter.
     */
    public void getData(){
        final JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://www.newsfeed.example/NewFeed/fetchData.php?weather=yes", null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        Log.e("MyJson",""+response);
                        Log.e("All Data","https://www.newsfeed.example/NewFeed/fetchData.php?category_all=yes");
                        try {
                            resultArray = response.getJSONArray("result");
                            parseJson(resultArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error.Response", error.toString());
                    }
                }
        );
        // add it to the RequestQueue
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(getRequest);
        queue.addRequestFinishedListener(request -> queue.stop());
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)

    {


        inflater.inflate(R.menu.menu, menu);

        final MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // The action view is cast to the support SearchView, so the menu item must declare that
        // class as its action view.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchView.setOnQueryTextListener(this);

        // Detect SearchView icon clicks
        MenuItemCompat.setOnActionExpandListener(searchViewItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view gives the adapter the full list again, which undoes
                // any filter.
                cardAdapter.setFilter(listItems);
                return true;
            }
        });
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        final List<ListItem> filteredModelList = filter(listItems, newText);
        cardAdapter.setFilter(filteredModelList);
        return true;
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, because filtering
     * already happened while typing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Case-insensitive substring match on the headline only. For example, the query "Rain" becomes
     * "rain" and keeps "Heavy Rain Today". An empty query keeps every item, because every string
     * contains "".
     */
    private List<ListItem> filter(List<ListItem> models, String query) {
        query = query.toLowerCase();
        final List<ListItem> filteredModelList = new ArrayList<>();
        for (ListItem model : models) {
            // getHeadline() must be non-null for each item, and an item whose parse failed before
            // "headline" was set may not meet that.
            final String text = model.getHeadline().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

}
