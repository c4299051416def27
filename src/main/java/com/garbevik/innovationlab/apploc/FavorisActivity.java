/*
 * Shows the user's saved favourite ads in a list on a screen with a navigation drawer. onCreate
 * sets up the drawer, the top-bar buttons and a RecyclerView bound to the shared
 * SingletonStoring.FAds collection, and parses the persisted "lat,lng" string into coordinates.
 * Each onResume empties FAds, then either shows an "Aucun Favoris" snackbar or calls getfav with
 * the stored favourite ids; on success passFavs refills FAds and notifies the adapter. Tapping a
 * row sends that Ad as JSON to DetailActivity, while the drawer and bar buttons log an analytics
 * event before opening another screen.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate, so onNavigationItemSelected receives
 * every menu tap.
 */
public class FavorisActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AdRecyclerAdapter mAdapter;
    int snackbarcounter;
    /**
     * Holds the latest indefinite snackbar so the success callback in getfav can dismiss the
     * loading message it refers to.
     */
    Snackbar snackbar;
    /**
     * Search origin parsed once in onCreate; getfav passes it to mDAO.getIds with longitude before
     * latitude.
     */
    float longitude, latitude;
    String latilng;
    ImageButton filter_bar, fav_bar, locateme, ads_bar;
    /**
     * Source of the saved favourite ids, read again on each resume and on each retry.
     */
    Favoris mFavoris;
    Tracker mT;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; the App Indexing start
     * and end calls need it connected.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoris);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        top_bar_init();
        mFavoris = new Favoris(this);

        snackbarcounter = 0;
        SingletonStoring.favorite = true;
        // FAds is shared static state, so it is emptied before the adapter binds to it; otherwise
        // ads left by another screen would show here.
        SingletonStoring.FAds.removeAllElements();

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Row clicks look items up by position in FAds, and every change this class makes to FAds
        // is followed by a notify call on this adapter.
        mAdapter = new AdRecyclerAdapter(this, SingletonStoring.FAds,(Avimo) getApplication(),true);
        mRecyclerView.setAdapter(mAdapter);
        AdRecyclerAdapter.OnItemClickListener onItemClickListener = new AdRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes FAds directly, so this relies on the adapter's rows being in
                // FAds order.
                Ad ad = SingletonStoring.FAds.get(position);
                Gson gs = new Gson();
                // Gson turns the whole Ad into a String so it can travel in the Intent as the "ad"
                // extra.
                String json = gs.toJson(ad);
                Intent transitionIntent = new Intent(FavorisActivity.this, DetailActivity.class);
                transitionIntent.putExtra("ad", json);
                startActivity(transitionIntent);
            }
        };
        mAdapter.setOnItemClickListener(onItemClickListener);

        mT = ((Avimo) getApplication()).getTracker(Avimo.TrackerName.APP_TRACKER);
        // Advertising id collection is enabled before the screen-view hit is sent, so that hit can
        // carry it.
        mT.enableAdvertisingIdCollection(true);
        mT.setScreenName("FavListing");
        mT.send(new HitBuilders.AppViewBuilder().build());
        getSupportActionBar().setTitle("Favoris");
        latilng = SingletonStoring.getmPersistlng();
        // The persisted position is "lat,lng": for "36.8,10.1" latitude becomes 36.8 and longitude
        // 10.1. A string with no comma throws ArrayIndexOutOfBoundsException, and a non-number
        // throws NumberFormatException.
        latitude = Float.parseFloat(latilng.split(",")[0]);
        longitude = Float.parseFloat(latilng.split(",")[1]);

        // Asks the analytics library to send queued hits now instead of waiting for its dispatch
        // interval.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();

       client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps rows from an earlier visit off the screen while the new request is
        // in flight.
        SingletonStoring.FAds.removeAllElements();
        // With no saved ids no request is sent; the message is indefinite, so it stays on screen.
        if(mFavoris.getFavoris().isEmpty()){
            snackbar = Snackbar.make(findViewById(android.R.id.content), "Aucun Favoris", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
        else {
            getfav(mFavoris.getFavoris());
        }
        // Tells the adapter that FAds was emptied; rows from the request arrive later through
        // passFavs.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is connected before AppIndexApi.start is given it; onStop ends the view and
        // only then disconnects.
        client.connect();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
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
        // Built with the same type, title and URIs as the action started in onStart, so that view
        // is the one ended.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "CardList Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.garbevik.innovationlab.apploc/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        client.disconnect();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; the activity is left only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_favoris) {
            Intent transitionIntent = new Intent(this, FavorisActivity.class);
            // CLEAR_TOP removes any activities above an existing FavorisActivity in the task
            // instead of stacking another copy on top of them.
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Favoris")
                    .build());
            startActivity(transitionIntent);
        } else if (id == R.id.nav_settings) {
            Intent transitionIntent = new Intent(this, FirstFiltres.class);
            // REORDER_TO_FRONT brings an existing FirstFiltres instance forward rather than
            // creating another one.
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Filters")
                    .build());
            startActivity(transitionIntent);
        } else if (id == R.id.nav_signin) {
            // Sign-in only shows a toast and logs an event; no screen is opened.
            Toast.makeText(this, "Vous pourrez vous inscrire prochainement", Toast.LENGTH_LONG).show();
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Subscribe")
                    .build());

        } else if (id == R.id.nav_cardlist) {
            Intent transitionIntent = new Intent(this, CardList.class);
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("AdList")
                    .build());
            startActivity(transitionIntent);

        }
        // The drawer is closed after every item, handled or not, and returning true marks the item
        // as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Returns false and leaves FAds untouched when the response's "error" field is true; otherwise
     * it replaces FAds with the ads in "data", in order. A missing "error" or "data" key throws
     * JSONException to the caller.
     */
    public boolean passFavs(JSONObject obj) throws JSONException {
        boolean error = obj.getBoolean("error");
        if (error) {
            return false;
        } else {
            JSONArray array = obj.getJSONArray("data");
            SingletonStoring.FAds.removeAllElements();
            // The clear is announced before any insert, so the adapter never combines old
            // positions with new ones.
            mAdapter.notifyDataSetChanged();
            for (int i = 0; i < array.length(); i++) {
                SingletonStoring.FAds.add(Ad.fromJson(array.getJSONObject(i)));
                // Each ad is announced at the last index: after the third ad is added, size is 3
                // and position 2 is notified.
                mAdapter.notifyItemInserted(SingletonStoring.FAds.size() - 1);
            }
            return true;
        }
    }


    /**
     * Sends an asynchronous request for the given ids from the parsed coordinates; the results
     * come back later through the handler's callbacks.
     */
    public void getfav(List<String> idlist) {
        // Overwrites the snackbar field, so the success path dismisses this loading message rather
        // than an earlier one.
        snackbar = Snackbar.make(findViewById(android.R.id.content), "Chargement des Favoris.", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        SingletonStoring.mDAO.getIds(longitude, latitude, idlist, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    ((ImageView) findViewById(R.id.loadingsplash)).setVisibility(View.GONE);
                    passFavs(response);
                    snackbar.dismiss();
                    // The map button is made visible only after a successful load.
                    locateme.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    // A malformed response is only logged; because dismiss comes after passFavs,
                    // the loading snackbar stays on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // Retry calls getfav with a fresh read of the favourites, so ids saved since the
                // first attempt are included.
                Snackbar snack = Snackbar.make(findViewById(android.R.id.content), "Problème de connexion.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Réessayer", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getfav(mFavoris.getFavoris());
                            }
                        });
                snack.show();
            }
        });
    }

    /**
     * Must run after setContentView because it looks up the four bar buttons in the layout; each
     * handler logs an ActionBar event and then opens its screen.
     */
    public void top_bar_init() {
        filter_bar = (ImageButton) findViewById(R.id.bar_filters);
        fav_bar = (ImageButton) findViewById(R.id.bar_fav);
        locateme = (ImageButton) findViewById(R.id.bar_map);
        ads_bar = (ImageButton) findViewById(R.id.bar_ads);
        ads_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transitionIntent = new Intent(FavorisActivity.this, CardList.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("AdList")
                        .build());
                startActivity(transitionIntent);
            }
        });
        fav_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transitionIntent = new Intent(FavorisActivity.this, FavorisActivity.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Favoris")
                        .build());
                startActivity(transitionIntent);
            }
        });
        filter_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets mDAO's offset before the filters screen opens.
                SingletonStoring.mDAO.resetOffset();
                Intent transitionIntent = new Intent(FavorisActivity.this, FirstFiltres.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Filters")
                        .build());
                startActivity(transitionIntent);
            }
        });
        locateme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also resets mDAO's offset; unlike the other bar buttons, no intent flags are
                // added before MapActivity starts.
                SingletonStoring.mDAO.resetOffset();
                Intent transitionIntent = new Intent(FavorisActivity.this, MapActivity.class);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Map")
                        .build());
                startActivity(transitionIntent);

            }
        });
    }
}
