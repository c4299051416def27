/*
 * Finds the device's position once and shows it. onCreate takes the first enabled provider's last
 * known location, or else asks every enabled provider for updates, and onLocationChanged handles
 * whichever arrives first. It saves the position as text in SingletonStoring, where other screens
 * read it, and loads a static map image centered on it with a marker. The button opens CardList
 * only after that text exists.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Map of where the user is. It stores the device's position as "lat,lng" in SingletonStoring and
 * opens the ad list once a position is known.
 */
public class MapActivity extends AppCompatActivity implements LocationListener {
    private LocationManager mLocationManager;
    private SimpleDraweeView mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // mMap must be looked up before the location code below, because onLocationChanged may run
        // from onCreate itself.
        mMap = (SimpleDraweeView) findViewById(R.id.mapview);
        Button list = (Button) findViewById(R.id.voir_annonces);
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null position means none was found yet. The toast asks the user to wait
                // instead of opening a list with nothing to search around.
                if (SingletonStoring.getmPersistlng() == null) {
                    Toast.makeText(MapActivity.this, "Position en cours de recherche, veuillez patienter.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(MapActivity.this, CardList.class));
                }
            }
        });

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The last known fix is used when there is one, else the next update of any provider.
        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                // Returning here skips the update requests, so a cached location is used without
                // listening for a new one.
                return;
            }
        }
        for (String provider : providers) {
            // Zero time and distance ask for the first update as soon as possible. With no enabled
            // provider the loop does nothing and the position stays null.
            mLocationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregistering on the first update stops later ones from this and every other provider,
        // so the position is set once.
        mLocationManager.removeUpdates(this);
        // Example: latitude 33.5731 and longitude -7.5898 give "33.5731,-7.5898", used both as the
        // stored value and as the map's center and marker.
        String latlng = location.getLatitude() + "," + location.getLongitude();
        SingletonStoring.setmPersistlng(latlng);
        mMap.setImageURI(Uri.parse("http://maps.google.com/maps/api/staticmap?center=" + latlng + "&zoom=14&size=1280x720&scale=2&sensor=false&markers=color:red|" + latlng));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
