/*
 * Lets the user choose search filters (property type, radius, price and surface bounds) and writes
 * them into SingletonStoring before opening MapActivity. onCreate resets mDAO's offset, logs a
 * screen view, fills the text fields from any non-zero stored bounds, and sets up a spinner over
 * estate and a 0–100 seek bar that starts at 25. The type is stored as soon as it is selected; the
 * radius and bounds are stored only when the validate button is pressed, with empty fields saved
 * as 0.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FirstFiltres extends AppCompatActivity {
    /**
     * Spinner labels; the selected label is stored as is in mEstate, except the first, which is
     * stored as an empty string.
     */
    String[] estate = {"Tout type", "Bureaux et Plateaux", "Magasins, Commerces et Locaux industriels", "Maisons et Villas", "Appartements", "Locations de vacances"};
    SeekBar mSeekbar_radius;
    TextView mRadiusText;
    EditText price_min,price_max,surface_min,surface_max;
    /**
     * Current seek-bar value, shown with a km suffix; it reaches shared state only on validation.
     */
    int radius;
    Button mValidate;
    Tracker mT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_filtres);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_slideshow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filtres");

        SingletonStoring.mDAO.resetOffset();
        mT = ((Avimo) getApplication()).getTracker(Avimo.TrackerName.APP_TRACKER);
        mT.enableAdvertisingIdCollection(true);
        mT.setScreenName("AdListing");
        mT.send(new HitBuilders.AppViewBuilder().build());

        GoogleAnalytics.getInstance(this).dispatchLocalHits();

        radius = 25;
        mSeekbar_radius = (SeekBar) findViewById(R.id.seekBar_radius);
        mRadiusText = (TextView) findViewById(R.id.seek_radius);
        // setMax runs before setProgress, so the starting value of 25 fits inside the 0–100 range.
        mSeekbar_radius.setMax(100);
        mSeekbar_radius.setProgress(radius);
        mRadiusText.setText(String.valueOf(radius) + " km");

        mValidate = (Button) findViewById(R.id.valider);
        price_max = (EditText) findViewById(R.id.pricemax);
        price_min = (EditText) findViewById(R.id.pricemin);
        surface_max = (EditText) findViewById(R.id.surfacemax);
        surface_min = (EditText) findViewById(R.id.surfacemin);

        // A stored 0 means no bound, so that field is left blank instead of showing "0".
        if(SingletonStoring.maxprice!=0)
            price_max.setText(String.valueOf(SingletonStoring.maxprice));
        if(SingletonStoring.minprice!=0)
            price_min.setText(String.valueOf(SingletonStoring.minprice));
        if(SingletonStoring.surface_max!=0)
            surface_max.setText(String.valueOf(SingletonStoring.surface_max));
        if(SingletonStoring.surface_min!=0)
            surface_min.setText(String.valueOf(SingletonStoring.surface_min));

        // Keeps the keyboard hidden when the screen opens, even though text fields are present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, estate);
        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(adapter);

        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // pos indexes estate directly because the adapter was built from the same array.
                // The Spinner also reports its initial selection, so mEstate becomes empty at each
                // opening unless another type is chosen.
                SingletonStoring.mEstate = estate[pos];
                if(SingletonStoring.mEstate.equals("Tout type")){
                    SingletonStoring.mEstate = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spinner.setOnItemSelectedListener(selectedListener);
        mValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonStoring.setRadius(radius);
                // An empty field is first filled with "0" so Long.parseLong never sees an empty
                // string; a blank max price is stored as 0, which onCreate treats as unset.
                // Non-numeric text throws NumberFormatException.
                if(price_max.getText().toString().isEmpty()){
                    price_max.setText("0");
                }
                SingletonStoring.maxprice = Long.parseLong(price_max.getText().toString());
                if(price_min.getText().toString().isEmpty()) {
                    price_min.setText("0");
                }
                SingletonStoring.minprice = Long.parseLong(price_min.getText().toString());
                if(surface_max.getText().toString().isEmpty()) {
                    surface_max.setText("0");
                }
                SingletonStoring.surface_max = Long.parseLong(surface_max.getText().toString());
                if(surface_min.getText().toString().isEmpty()) {
                    surface_min.setText("0");
                }
                SingletonStoring.surface_min = Long.parseLong(surface_min.getText().toString());
                // The fields are cleared only after all four values have been read.
                clear_text();

                Intent transitionIntent = new Intent(FirstFiltres.this, MapActivity.class);
                // CLEAR_TOP removes the activities above an existing MapActivity, including this
                // one, instead of stacking a new map screen on top.
                transitionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(transitionIntent);
            }
        });

        mSeekbar_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress comes straight from the bar, so radius stays between 0 and 100.
                radius = progress;
                mRadiusText.setText(String.valueOf(radius) + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Empties the four bound fields once their values have been saved to shared state.
     */
    public void clear_text(){//reset texteditables
        price_max.getText().clear();
        price_min.getText().clear();
        surface_max.getText().clear();
        surface_min.getText().clear();
    }
}
