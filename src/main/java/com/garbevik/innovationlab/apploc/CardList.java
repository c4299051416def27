/*
 * Shows a scrolling list of property ads fetched page by page through the DAO held in the shared
 * SingletonStoring, using stored coordinates and filter values. onCreate clears the shared
 * favorite flag, offset and ad list, binds an adapter to that same shared Ads list, and requests
 * the first page. The scroll listener asks for more through getAd until the DAO offset passes 500.
 * passAds appends each response's items to the shared list, and getAd switches between loading,
 * empty-result and connection-error snackbars. Drawer items and top bar buttons open other screens
 * and send analytics events, while onStart and onStop pair app indexing with analytics activity
 * reporting.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the navigation view in onCreate, so drawer menu taps arrive in
 * onNavigationItemSelected.
 */
public class CardList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView mRecyclerView;
    private AdRecyclerAdapter mAdapter;
    Tracker mT;
    LinearLayoutManager linearLayoutManager;
    /**
     * Raw stored position as "latitude,longitude", read once in onCreate.
     */
    String latilng;
    /**
     * Latitude and longitude are parsed once in onCreate and reused by every getAd call, so later
     * changes to the stored position are not seen by this instance.
     */
    float longitude;
    float latitude;
    /**
     * The snackbar getAd most recently stored; onSuccess dismisses whatever this field holds when
     * the response arrives.
     */
    Snackbar snackbar;
    String type;
    /**
     * Counts scroll-triggered loads; an even value forces a GC before the next load, and it drops
     * back to 0 once the offset limit is passed.
     */
    int snackbarcounter;
    ImageButton ads_bar;
    ImageButton fav_bar;
    ImageButton filter_bar;
    ImageButton locateme;
    /**
     * Built at the end of onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();



        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        top_bar_init();

        snackbarcounter=0;


        // The shared state is cleared before the adapter and the first getAd, so the list starts
        // empty and from the first offset instead of continuing an earlier session.
        SingletonStoring.INSTANCE.favorite = false;
        SingletonStoring.INSTANCE.mDAO.resetOffset();
        SingletonStoring.INSTANCE.Ads.removeAllElements();
        // The tracker must be set here, before any click listener or getAd path calls mT.send.
        mT = ((Avimo) getApplication()).getTracker(Avimo.TrackerName.APP_TRACKER);


        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // specify an adapter
        Avimo application = (Avimo) getApplication();
        // The adapter draws from the shared Ads list itself, so items added by passAds appear once
        // notifyItemInserted is called.
        mAdapter = new AdRecyclerAdapter(this, SingletonStoring.INSTANCE.Ads, application,false);
        mRecyclerView.setAdapter(mAdapter);

        AdRecyclerAdapter.OnItemClickListener onItemClickListener = new AdRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes the same shared list the adapter draws from; the ad is
                // serialized with Gson and passed to DetailActivity as the "ad" string extra.
                Ad ad = SingletonStoring.INSTANCE.Ads.get(position);
                Gson gs = new Gson();
                String json = gs.toJson(ad);
                Intent transitionIntent = new Intent(CardList.this, DetailActivity.class);
                transitionIntent.putExtra("ad", json);
                mT.send(new HitBuilders.EventBuilder().setCategory("AdListing").setAction("Info").build());
                startActivity(transitionIntent);
            }
        };
        mAdapter.setOnItemClickListener(onItemClickListener);




        // use a linear layout manager
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);



        // onLoadMore runs whenever this listener asks for another page; current_page is ignored
        // and paging follows the DAO offset.
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // GC is forced on every other load: counter 0 runs it, 1 skips it, 2 runs it
                // again.
                if(snackbarcounter % 2 == 0) {
                Runtime.getRuntime().gc();
                }
                // stop loading more ads once the offset exceeds 500
                if(SingletonStoring.INSTANCE.mDAO.offset<=500) {
                    getAd();
                    snackbarcounter++;
                }
                else {
                    // Past the limit no request is made, and the counter restarts so the next GC
                    // pattern begins from an even value.
                    snackbarcounter=0;
                }
            }
        });



        // The stored string must hold two comma-separated floats, e.g. "48.85,2.35" gives latitude
        // 48.85 and longitude 2.35; a null value, a value without a comma or a non-numeric part
        // throws and stops onCreate.
        latilng =SingletonStoring.INSTANCE.getmPersistlng();
        latitude = Float.parseFloat(latilng.split(",")[0]);
        longitude= Float.parseFloat(latilng.split(",")[1]);


        // Must follow the parsing above, because getAd reads latitude and longitude from the
        // fields.
        getAd();





        //Google analytics config


        mT.enableAdvertisingIdCollection(true);


        mT.setScreenName("AdListing");
        mT.send(new HitBuilders.AppViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
        // Only built here; the connection itself is made in onStart, which runs after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        client.connect();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // The same title and URIs are rebuilt in onStop so that end() matches this start() call.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "CardList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garbevik.innovationlab.apploc/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "CardList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garbevik.innovationlab.apploc/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Disconnect comes after end() so the end call is still sent through a connected client.
        client.disconnect();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each branch sends a "Hamburger" event; only the sign-in item stays on this screen and
        // just shows a toast.
        if (id == R.id.nav_favoris) {
            Intent transitionIntent = new Intent(this, FavorisActivity.class);
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //hit tracker
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Favoris")
                    .build());
            startActivity(transitionIntent);
        } else if (id == R.id.nav_settings) {
            Intent transitionIntent = new Intent(this, FirstFiltres.class);
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            //hit tracker
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Filters")
                    .build());
            startActivity(transitionIntent);
        } else if (id == R.id.nav_signin) {
            Toast.makeText(this, "Vous pourrez vous inscrire prochainement", Toast.LENGTH_LONG).show();
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Subscribe")
                    .build());
        } else if (id == R.id.nav_cardlist) {
            // REORDER_TO_FRONT brings an existing CardList in the task forward instead of stacking
            // another copy.
            Intent transitionIntent = new Intent(this, CardList.class);
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("AdList")
                    .build());
            startActivity(transitionIntent);
        }

        // The drawer closes for every item, including ids that match no branch, and returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }




    /**
     * Returns false and adds nothing when "error" is true; a missing "error" or "data" key, or a
     * bad element, throws JSONException, and items added before the bad element stay in the list.
     */
    public boolean passAds(JSONObject response) throws JSONException {
        if(!(response.getBoolean("error"))) {

            JSONArray adarray = response.getJSONArray("data");

            // Loop through the array elements
            for (int i=0;i<adarray.length();i++){
                // Get current json object
                SingletonStoring.INSTANCE.Ads.add(Ad.fromJson(adarray.getJSONObject(i)));
                // The index passed is size minus one, the slot just filled, so the adapter
                // animates one insertion per ad.
                mAdapter.notifyItemInserted(SingletonStoring.INSTANCE.Ads.size() - 1);

            }
            return true;}
        else return false;
    }

    /**
     * Each call replaces the snackbar field with a new indefinite loading snackbar before the
     * request goes out.
     */
    public void getAd(){

        snackbar= Snackbar.make(findViewById(android.R.id.content), "Chargement des annonces.", Snackbar.LENGTH_INDEFINITE);

        snackbar.show();

        // The type filter is re-read on every call, unlike the coordinates fixed in onCreate.
        type= SingletonStoring.INSTANCE.getmType();

        // The remaining filters are read from the singleton when the request is built, so a filter
        // change affects only the requests made after it.
        SingletonStoring.INSTANCE.mDAO.getWithParams(longitude, latitude, 10, SingletonStoring.INSTANCE.radius, SingletonStoring.INSTANCE.maxprice, SingletonStoring.INSTANCE.minprice, SingletonStoring.INSTANCE.surface_max,SingletonStoring.INSTANCE.surface_min, SingletonStoring.INSTANCE.mEstate, type, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    final ImageView imgsplash = (ImageView)findViewById(R.id.loadingsplash);

                    // The boolean result is not used; the emptiness check below decides which
                    // snackbar is shown.
                    passAds(response);

                    // This checks the whole shared list rather than this response, so the
                    // no-results message appears only when nothing has loaded at all.
                    if (SingletonStoring.INSTANCE.Ads.isEmpty()){
                        snackbar.dismiss();
                        // The loading snackbar is swapped for one whose action opens the filter
                        // screen.
                        snackbar= Snackbar.make(findViewById(android.R.id.content), "Aucune annonce ne remplit vos critères de recherche", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Préférences", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent transitionIntent = new Intent(CardList.this, FirstFiltres.class);
                                        transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        //hit tracker
                                        mT.send(new HitBuilders.EventBuilder()
                                                .setCategory("Snackbar")
                                                .setAction("Filters")
                                                .build());
                                        startActivity(transitionIntent);
                                    }
                                });
                        snackbar.show();

                    }
                    else {

                        // At least one ad is present, so the splash image goes away and the map
                        // button becomes visible.
                        imgsplash.setVisibility(View.GONE);
                        snackbar.dismiss();
                        locateme.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This local snackbar hides the field, so this path never dismisses the loading
                // snackbar held in the field. Retry calls getAd again, which stores a new loading
                // snackbar. The failed page was not loaded, so the offset steps back for the retry.
                SingletonStoring.INSTANCE.mDAO.offset -= 10;
                Snackbar snackbar =Snackbar.make(findViewById(android.R.id.content), "Problème de connexion.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Réessayer", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                getAd();
                            }
                        });
                snackbar.show();
            }

        });
    }

    /**
     * Must run after setContentView, since it looks up the bar buttons; onSuccess later relies on
     * the locateme field set here.
     */
    public void top_bar_init() {
        filter_bar=(ImageButton)findViewById(R.id.bar_filters);
        fav_bar=(ImageButton)findViewById(R.id.bar_fav);
        locateme=(ImageButton)findViewById(R.id.bar_map);
        ads_bar=(ImageButton)findViewById(R.id.bar_ads);

        View.OnClickListener adsClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens this list with REORDER_TO_FRONT, bringing an existing instance forward
                // rather than creating a new one.
                Intent transitionIntent = new Intent(CardList.this, CardList.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("AdList")
                        .build());
                startActivity(transitionIntent);
            }
        };


        View.OnClickListener favClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transitionIntent = new Intent(CardList.this, FavorisActivity.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Favoris")
                        .build());
                startActivity(transitionIntent);
            }
        };

        View.OnClickListener filterClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is reset before leaving for the filters so the next listing starts
                // from the beginning.
                SingletonStoring.INSTANCE.mDAO.resetOffset();
                Intent transitionIntent = new Intent(CardList.this, FirstFiltres.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Filters")
                        .build());
                startActivity(transitionIntent);
            }
        };

        View.OnClickListener mapClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map button also resets the offset; the ads and favorites buttons leave it
                // unchanged.
                SingletonStoring.INSTANCE.mDAO.resetOffset();

                Intent transitionIntent = new Intent(CardList.this, MapActivity.class);

                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Map")
                        .build());
                startActivity(transitionIntent);
            }
        };

        // Each of the four bar buttons gets its own listener, and every listener sends an
        // "ActionBar" event before starting its screen.
        ads_bar.setOnClickListener(adsClickListener);
        fav_bar.setOnClickListener(favClickListener);
        filter_bar.setOnClickListener(filterClickListener);
        locateme.setOnClickListener(mapClickListener);
    }


}
