/*
 * Shows a searchable list of utility news cards fetched as JSON from a web endpoint. onCreate
 * reads the stored user name and area preference and sends one Volley GET: area-wise with that
 * name, or all areas. The "result" array from the reply is handed to parseJson, which builds
 * ListItem objects on a background thread. On the main thread, it appends them to listItems and
 * binds a CardAdapter to the RecyclerView. Headline search filters what the adapter shows without
 * touching listItems, and swipe-to-refresh relaunches the host activity so loading starts over.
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

/**
 * Registered on the menu's search field, so every text change comes back to onQueryTextChange
 * here.
 */
public class UtilityFragment extends Fragment implements SearchView.OnQueryTextListener {


    //a list to store all the items
    private List<ListItem> listItems;

    ImageView empty_imgview;
    /**
     * Empty-state layout; whenever listItems has no entries it is shown and recyclerView is
     * hidden, and otherwise the reverse.
     */
    RelativeLayout goneRelative;

    //the recyclerview
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Points at the adapter bound most recently; onPostExecute replaces it, and the search
     * callbacks go through this field.
     */
    private CardAdapter cardAdapter;
    private JSONArray jsonArray;
    /**
     * User name read from MyPreferences in onCreate, used as the encoded mobile value of the
     * area-wise request.
     */
    private String mobile;
    MyPreferences myPreferences;
    AreaPreference areaPreference;
    /**
     * Holds the "result" array of the last response before it is parsed.
     */
    private JSONArray resultArray;

    /**
     * Inflates the list layout and sets up the RecyclerView, swipe refresh and search menu;
     * fetching is started separately in onCreate, which runs before this.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        empty_imgview=view.findViewById(R.id.empty_imgview);
        goneRelative=view.findViewById(R.id.goneRelative);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.onSaveInstanceState();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // In either branch, the views are matched to whether listItems is empty and refresh()
        // relaunches the activity; setRefreshing(false) then hides the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(listItems.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    goneRelative.setVisibility(View.VISIBLE);
                    cardAdapter.notifyDataSetChanged();
                    refresh();

                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    goneRelative.setVisibility(View.GONE);
                    cardAdapter.notifyDataSetChanged();
                    refresh();
                }

                mSwipeRefreshLayout.setRefreshing(false);
                cardAdapter.notifyDataSetChanged();
            }
        });



        //initializing the item list
        if (listItems == null) {
            // Initialised only when still null, so a later call on the same fragment object reuses
            // the loaded items.
            listItems = new ArrayList<>();
        }
        // Bound now so the RecyclerView has an adapter before any data arrives; parseJson later
        // binds its own.
        cardAdapter=new CardAdapter(listItems, getContext());
        recyclerView.setAdapter(cardAdapter);
        // Without this, onCreateOptionsMenu is not called and no search item appears.
        setHasOptionsMenu(true);
        return view;
    }
    /**
     * Relaunches the host activity with its own intent; NEW_TASK plus CLEAR_TASK discards the
     * current task, so everything is rebuilt and onCreate loads the data again, with animations
     * suppressed by the zero transitions and NO_ANIMATION.
     */
    private void refresh() {
        Intent intent = getActivity().getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().overridePendingTransition(0, 0);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Chooses the request from the area preference: "allarea" alone calls getData, while "myarea",
     * an empty value and anything else call getDataArea.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferences=new MyPreferences(getContext());
        mobile = myPreferences.getUserName();
        Log.e("Mobile",mobile);
        areaPreference=new AreaPreference(getContext());
        if (areaPreference.getPreferenceAreaArea().equals("myarea")){
            getDataArea();
        }else if(areaPreference.getPreferenceAreaArea().equals("allarea")){

            getData();
        }else if(areaPreference.getPreferenceAreaArea().equals("")){
            getDataArea();
        }else {
            getDataArea();
        }
    }

    /**
     * Parses the result array on a background thread and updates the list when done.
     */
    private void parseJson(final JSONArray jsonArray) {
        // Items are passed through the parsed field rather than the return value, which is null;
        // onPostExecute reads that field on the main thread once doInBackground has finished.
        final class JSONParse extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
            private final List<ListItem> parsed = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }





            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
                JSONObject json;

                // One ListItem per array element, in array order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ListItem listItem = new ListItem();
                    try {
                        json = jsonArray.getJSONObject(i);

                        listItem.setImageUrl(json.getString("image"));
                        listItem.setHeadline(json.getString("headline"));
                        listItem.setText(json.getString("text"));
                        listItem.setAuthenticatedBy(json.getString("authenticated_by"));
                        listItem.setTime(json.getString("timestamp"));
                        listItem.setId(json.getString("id"));
                        listItem.setLikes(json.getString("likes"));

                    } catch (JSONException e) {
                        // A missing key stops the setters at that point, but the partly filled
                        // item is still appended; for example, an element lacking timestamp keeps
                        // image, headline, text and authenticated_by, while timestamp, id and
                        // likes are never set here.
                        e.printStackTrace();
                    }



                    parsed.add(listItem);


                }
                return null;
            }

            /**
             * parseJson's call binds to this overload, which drops its argument and runs a new
             * JSONParse without parameters; that new task reads the enclosing jsonArray and fills
             * its own parsed list.
             */
            public void execute(JSONArray jsonArray) {
                new JSONParse().execute();
            }

            /**
             * Adds to listItems rather than clearing it, so repeated parses accumulate; a new
             * adapter and layout manager are set, then the empty-state layout is toggled by the
             * total item count.
             */
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                listItems.addAll(parsed);
                cardAdapter = new CardAdapter(listItems,getActivity());

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(cardAdapter);
                if(listItems.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    goneRelative.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    goneRelative.setVisibility(View.GONE);

                }
            }

        }

        JSONParse jsonParse = new JSONParse();
        jsonParse.execute(jsonArray);
    }

    public void getDataArea() {

        // Area-wise GET with utility=yes; Uri.encode escapes the user name for use in the query
        // string.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://www.newsportal.example/api/fetchAreawise.php?utility=yes&&mobile="+Uri.encode(mobile), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("MyJson", response + "");
                        Log.e("MyLink", "http://www.newsportal.example/api/fetchAreawise.php?category_all=yes&&mobile="+mobile);
                        try {
                            // If the response lacks a result array, the JSONException is printed
                            // and nothing is parsed.
                            resultArray = response.getJSONArray("result");
                            parseJson(resultArray);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged only; the list keeps its previous contents.
                Log.e("Error.Response", error.toString());
            }
        }
        );


        // Each call builds its own queue, which the finished listener stops after the one request
        // completes, so no worker threads linger.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(getRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

    }

    public void getData() {

        // All-areas GET with utility=yes; it sends no user name and otherwise handles the reply
        // like getDataArea.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "http://www.newsportal.example/api/fetchData.php?utility=yes", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("MyJson", response + "");
                        Log.e("All Data", "http://www.newsportal.example/api/fetchData.php?category_all=yes");
                        try {
                            resultArray = response.getJSONArray("result");
                            parseJson(resultArray);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());
            }
        }
        );


        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(getRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

    }



    /**
     * Hooks up search: typing filters through onQueryTextChange, and collapsing the search item
     * hands the adapter listItems itself.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);

        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Show the full list again
                cardAdapter.setFilter(listItems);
                return true;
            }
        });



    }

    /**
     * Called for each text change; the adapter receives only the matching items while listItems
     * stays whole. Returns true to mark the event handled.
     */
    @Override

    public boolean onQueryTextChange(String newText) {

        List<ListItem> filteredModelList = filter(listItems, newText);

        cardAdapter.setFilter(filteredModelList);

        return true;

    }


    /**
     * Returning false lets the SearchView apply its default submit behaviour, since results
     * already follow the typed text.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Lowercases both sides and keeps items whose headline contains the query, in the original
     * order. For example, the query Power becomes power, and the headline Power Cut Tonight
     * becomes power cut tonight, so it matches; an empty query keeps everything.
     */
    private List<ListItem> filter(List<ListItem> models, String query) {

        query = query.toLowerCase();

        final List<ListItem> filteredModelList = new ArrayList<>();

        for (ListItem model : models) {

            final String text = model.getHeadline().toLowerCase();

            if (text.contains(query)) {

                filteredModelList.add(model);

            }

        }

        return filteredModelList;

    }




}
