/*
 * Shows one property listing that arrives as JSON. onCreate wires the toolbar, drawer and bottom
 * bar, looks up the views, attaches the call and favourite listeners, then calls loadPlace to
 * decode the Ad and fill the title, an HTML description, a static map image, the favourite star
 * and the photo pager. The listeners are created before loadPlace, but they read the ad field only
 * when clicked, so they see the decoded ad. Navigation, call and favourite actions also send
 * events through the Tracker mT. Favourite ids are kept through Favoris, which stores them in a
 * local SQLite table.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    private TextView mTitle;
    int id;
    private TextView mDesc;
    Favoris mFavoris;
    private ClickableViewPager mSlider;
    CustomSwipeAdapter adapter;
    public ImageButton callButton;
    ImageButton star;
    SimpleDraweeView draweeView;
    /**
     * Listing decoded from the intent in loadPlace. The call, favourite and slideshow handlers
     * read it at click time, not when they are created.
     */
    private Ad ad;
    /**
     * Analytics tracker, assigned only near the end of onCreate. Every handler that uses it fires
     * on a click, which can only come after onCreate returns.
     */
    Tracker mT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Inits buttons at the bottom of the screen.
        init_bar();

        // Must exist before loadPlace runs, because loadPlace asks it whether the ad is a
        // favourite to choose the star icon.
        mFavoris = new Favoris(this);
        mTitle = (TextView) findViewById(R.id.textView);
        mDesc = (TextView) findViewById(R.id.desc);
        mSlider = (ClickableViewPager) findViewById(R.id.slider);
        callButton = (ImageButton) findViewById(R.id.call);
        star = (ImageButton) findViewById(R.id.star);
        draweeView = (SimpleDraweeView) findViewById(R.id.mapview);

        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran above.
        getSupportActionBar().setTitle("Détails");

        // Enables the return button on the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Inits the float button calling the ad publisher.
        getFloatButton();
        // Must run after star is looked up, since the listener is attached to that view.
        OnClickFavoris();

        // Gets the ad from the intent and displays its details.
        loadPlace();

        // Google Analytics tracking.
        Avimo application = (Avimo) getApplication();
        // Assigned after init_bar, getFloatButton and OnClickFavoris have installed listeners that
        // reference it. This works because none of those listeners can run before onCreate
        // finishes.
        mT = application.getTracker(Avimo.TrackerName.APP_TRACKER);
        mT.enableAdvertisingIdCollection(true);
        mT.setScreenName("AdView");
        mT.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so the analytics library can track when this
        // screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Returns true for every item, so any menu item is reported as handled, not just the home
     * arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the return button on the toolbar.
        if (item.getItemId()==android.R.id.home){
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadPlace() {
        Gson gs = new Gson();
        // The caller must put the ad as a JSON string under the "ad" extra. Without extras,
        // getExtras returns null; without the string, Gson yields a null ad; either way the next
        // line fails.
        ad = gs.fromJson(getIntent().getExtras().getString("ad"), Ad.class);

        // Static map request that uses ad.y then ad.x as "latitude,longitude", both for the map
        // centre and for the single marker.
        String url = "http://maps.google.com/maps/api/staticmap?center=" + ad.y + "," + ad.x + "&zoom=17&size=1280x720&scale=2&sensor=false&markers=icon:http://i.imgur.com/KmPBiOw.png|" + ad.y + "," + ad.x;

        // Formats the price.
        NumberFormat formatter = NumberFormat.getInstance(Locale.FRANCE);
        // French grouping separates thousands with a space-like character, so 1500000 becomes "1
        // 500 000 DH".
        String price = formatter.format(ad.price) + " DH";
        mTitle.setText(ad.estate + " de " + ad.superficie + "m² à " + ad.district);

        // Builds the HTML description.
        String build="";
        // Optional parts: the literal text "null" marks a missing description or address, and 0
        // marks an absent count; in either case the line is omitted. Surface, price, owner and
        // telephone are always written.
        if(!ad.description.equals("null")) { build += ad.description + "<br>"; }
        if(ad.rooms != 0) { build += "<br><b>Pièces : </b>" + ad.rooms + "<br>"; }
        if(ad.facade != 0) { build += "<br><b>Façades : </b>" + ad.facade + "<br>"; }
        if(ad.salle != 0) { build += "<br><b>Salles de bain : </b>" + ad.salle + "<br>"; }
        build += "<br><b>Superficie : </b>" + ad.superficie + "m²" + "<br><br>" +
                "<b>Prix : </b>" + price + " Dirhams<br>" +
                "<br><b>Nom du propriétaire : </b>" + ad.postername;
        if(!ad.address.equals("null")) { build += "<br><br><b>Adresse : </b>" + ad.address; }
                build += "<br><br><b>Téléphone : </b>" + ad.telephone;

        // Sets the description of the ad.
        mDesc.setText(Html.fromHtml(build));

        // Sets the photo of the ad location.
        Uri uri = Uri.parse(url);
        draweeView.setImageURI(uri);

        // Is the ad in the favoris?
        if (mFavoris.isFavoris(ad.id)) {
            star.setImageResource(R.drawable.ic_favorite);
        } else {
            star.setImageResource(R.drawable.ic_favorite_border);
        }

        // Inits the adapter, the mSlider and the buttons of the pictures.
        adapter = new CustomSwipeAdapter(this);

        adapter.setId(id);
        // Tapping any photo opens Slideshow. It re-serializes the whole ad under the same "ad" key
        // that loadPlace reads, and the page id passed in is not used.
        adapter.setOnAdClickListener(new CustomSwipeAdapter.OnAdClickListener() {
            @Override
            public void OnAdClick(int id) {
                Gson gs = new Gson();
                String json = gs.toJson(ad);

                Intent transitionIntent = new Intent(DetailActivity.this, Slideshow.class);
                transitionIntent.putExtra("ad", json);
                startActivity(transitionIntent);
            }
        });

        // Image URLs are appended to the adapter's list before notifyDataSetChanged and before the
        // adapter is attached, so the pager starts with every photo.
        for (String im : ad.images) {
            adapter.mImageset.add(im);
        }

        adapter.notifyDataSetChanged();
        mSlider.setAdapter(adapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        // Comes after setAdapter, since the indicator reads its page count from the pager's
        // adapter.
        circlePageIndicator.setViewPager(mSlider);
    }

    /**
     * Prints whole numbers without decimals. For 12.001, round gives 12 and the gap 0.001 is under
     * 0.004, so "%10.0f" yields "12" right-aligned in ten characters. For 12.5 the gap is 0.5, so
     * "%10.2f" gives "12.50". The separator follows the default locale.
     */
    public String formatDecimal(float number) {
        float epsilon = 0.004f; // 4 tenths of a cent
        if (Math.abs(Math.round(number) - number) < epsilon) {
            return String.format("%10.0f", number);
        } else {
            return String.format("%10.2f", number);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Local id shadows the field of the same name; it holds the tapped drawer item.
        int id = item.getItemId();
        if (id == R.id.nav_favoris) {
            Intent transitionIntent = new Intent(DetailActivity.this, FavorisActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the target activity to the top
            // instead of stacking a new one, and every navigation in this class uses it.
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Favoris")
                    .build());
            startActivity(transitionIntent);
        } else if (id == R.id.nav_settings) {
            Intent transitionIntent = new Intent(DetailActivity.this, FirstFiltres.class);
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Filters")
                    .build());
            startActivity(transitionIntent);
        } else if (id == R.id.nav_signin) {
            // Sign-in only shows a toast and logs the event; no screen is opened.
            Toast.makeText(this, "Vous pourrez vous inscrire prochainement", Toast.LENGTH_LONG).show();
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("Subscribe")
                    .build());
        } else if (id == R.id.nav_cardlist) {
            Intent transitionIntent = new Intent(DetailActivity.this, CardList.class);
            transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mT.send(new HitBuilders.EventBuilder()
                    .setCategory("Hamburger")
                    .setAction("AdList")
                    .build());
            startActivity(transitionIntent);
        }
        // The drawer closes after every selection, including ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void getFloatButton() {
        // This dial intent carries no number. It only probes whether any installed app can dial;
        // if none can, the button gets no listener and taps do nothing.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        ImageButton fab = (ImageButton) findViewById(R.id.call);
        if (isCallingSupported(this, intent)) {

            // Set the action for the Floating Action Button click.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number is read from ad when the button is tapped, so it always matches
                    // the listing that loadPlace displayed.
                    intent.setData(Uri.parse("tel:" + ad.telephone));
                    mT.send(new HitBuilders.EventBuilder()
                            .setCategory("AdView")
                            .setAction("Call")
                            .build());
                    startActivity(intent);
                }
            });
        }
    }

    private static boolean isCallingSupported(Context context, Intent intent) {
        // Returns true when at least one activity can resolve the intent.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
        return infoList.size() > 0;
    }

    public void OnClickFavoris() {
        star.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v == star) {
                    // Toggles first, then queries the database again. This way the toast, the
                    // analytics action and the icon all reflect the stored state after the write.
                    mFavoris.toggle(ad.id);
                    if (mFavoris.isFavoris(ad.id)) {
                        Toast.makeText(DetailActivity.this, "Cette annonce a été ajoutée à vos favoris.", Toast.LENGTH_LONG).show();
                        mT.send(new HitBuilders.EventBuilder()
                                .setCategory("AdView")
                                .setAction("Add_fav")
                                .build());
                        star.setImageResource(R.drawable.ic_favorite);
                    } else {
                        Toast.makeText(DetailActivity.this, "Cette annonce a été retirée de vos favoris.", Toast.LENGTH_LONG).show();
                        mT.send(new HitBuilders.EventBuilder()
                                .setCategory("AdView")
                                .setAction("Del_fav")
                                .build());
                        star.setImageResource(R.drawable.ic_favorite_border);
                    }
                }
            }
        });
    }

    /**
     * Wires the four bottom-bar buttons. Each one logs an "ActionBar" event and opens its screen
     * with REORDER_TO_FRONT.
     */
    public void init_bar() {
        ImageButton filter_bar = (ImageButton) findViewById(R.id.bar_filters);
        ImageButton fav_bar = (ImageButton) findViewById(R.id.bar_fav);
        ImageButton locateme = (ImageButton) findViewById(R.id.bar_map);
        ImageButton ads_bar = (ImageButton) findViewById(R.id.bar_ads);

        ads_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transitionIntent = new Intent(DetailActivity.this, CardList.class);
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
                Intent transitionIntent = new Intent(DetailActivity.this, FavorisActivity.class);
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
                // The filter and map buttons reset the shared DAO's offset before leaving; the
                // list and favourites buttons leave it unchanged.
                SingletonStoring.INSTANCE.mDAO.resetOffset();
                Intent transitionIntent = new Intent(DetailActivity.this, FirstFiltres.class);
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
                SingletonStoring.INSTANCE.mDAO.resetOffset();
                Intent transitionIntent = new Intent(DetailActivity.this, MapActivity.class);
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("ActionBar")
                        .setAction("Map")
                        .build());
                startActivity(transitionIntent);
            }
        });

    }
}
