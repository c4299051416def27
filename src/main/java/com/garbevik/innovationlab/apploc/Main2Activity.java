/*
 * Home screen where the user picks rent or sale and starts a search. The two toggle buttons write
 * "rent" or "sell" through SingletonStoring.setmType, log a Homepage event and swap their colours
 * so the chosen one is highlighted; onCreate also sets "rent" as the default. The search button
 * opens MapActivity only when checkPlayServices confirms that Google Play services is usable.
 */
package com.garbevik.innovationlab.apploc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class Main2Activity extends AppCompatActivity {
    private Button locBtn,sellBtn;
    Button search;
    Tracker mT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mT = ((Avimo) getApplication()).getTracker(Avimo.TrackerName.APP_TRACKER);

        locBtn = (Button) findViewById(R.id.buttonLoc);
        sellBtn = (Button) findViewById(R.id.buttonSell);
        search = (Button) findViewById(R.id.chercher);

        // The default matches the rent button, so searching without tapping either toggle uses
        // "rent".
        SingletonStoring.setmType("rent");

        locBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonStoring.setmType("rent");
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("Homepage")
                        .setAction("Location")
                        .build());
                // The chosen button gets the highlight colour with white text, and the other is
                // reset to white with black text.
                locBtn.setBackgroundColor(0xFF4B80AC);
                locBtn.setTextColor(Color.WHITE);
                sellBtn.setBackgroundColor(Color.WHITE);
                sellBtn.setTextColor(getResources().getColor(R.color.black));

            }
        });
        sellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonStoring.setmType("sell");
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("Homepage")
                        .setAction("Achat")
                        .build());
                sellBtn.setBackgroundColor(0xFF4B80AC);
                sellBtn.setTextColor(Color.WHITE);
                locBtn.setBackgroundColor(Color.WHITE);
                locBtn.setTextColor(getResources().getColor(R.color.black));

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this,MapActivity.class);
                mT.send(new HitBuilders.EventBuilder()
                        .setCategory("Homepage")
                        .setAction("Chercher")
                        .build());
                // The intent and the event are created on every tap, but MapActivity starts only
                // when the check passes.
                if(checkPlayServices()) {
                    startActivity(intent);
                }
            }
        });
        mT.enableAdvertisingIdCollection(true);
        mT.setScreenName("MainScreen");
        mT.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics can follow when this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Returns true only when Play services reports SUCCESS. For a user-resolvable problem it shows
     * a dialog whose Continue button opens the store page for the services package; for any other
     * problem it finishes this activity. Both failure cases return false, so the caller does not
     * start MapActivity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage("Veuillez mettre à jour ou installer Google Play Services")
                        .setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                            }
                        })
                        .create();
                // Tapping outside the dialog dismisses it without opening the store.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
