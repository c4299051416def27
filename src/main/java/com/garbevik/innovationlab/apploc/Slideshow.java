/*
 * Decodes the Ad from the "ad" extra with Gson and pages its image URLs with a CustomSwipeAdapter.
 */
package com.garbevik.innovationlab.apploc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;

/**
 * Shows the photos of the ad given as JSON in the "ad" extra, full screen, one per page.
 */
public class Slideshow extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_slideshow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photos");

        // No id or click listener is given to the adapter below, so tapping a photo here does
        // nothing.
        Ad ad = new Gson().fromJson(getIntent().getExtras().getString("ad"), Ad.class);
        CustomSwipeAdapter adapter = new CustomSwipeAdapter(this);
        // The images are added before setAdapter, because the pager asks getCount as soon as it is
        // attached.
        adapter.mImageset.addAll(ad.images);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
    }
}
