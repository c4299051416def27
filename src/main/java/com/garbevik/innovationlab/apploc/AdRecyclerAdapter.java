/*
 * Binds a Vector of ads to card views in a RecyclerView, filling in price, title, distance,
 * district and the favourite icon. Each bind gives the card its own image pager adapter. A tap on
 * an image calls back OnAdClick, which looks up the ad in SingletonStoring, serializes it with
 * Gson and starts DetailActivity. The favourite button toggles the ad in Favoris, updates the icon
 * and sends an analytics event. Cards play a scale-in animation the first time a higher position
 * is bound.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

public class AdRecyclerAdapter extends RecyclerView.Adapter<AdRecyclerAdapter.CustomViewHolder> implements View.OnClickListener, CustomSwipeAdapter.OnAdClickListener {

    private Vector<Ad> mDataset;
    /**
     * Replaced on every bind, so it refers only to the most recently bound card's pager adapter.
     */
    private CustomSwipeAdapter adapter;
    private Favoris mFavoris;
    Avimo app;
    /**
     * Chooses whether OnAdClick reads SingletonStoring.FAds or SingletonStoring.Ads.
     */
    boolean favoris;
    Context mContext;

    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;

    OnItemClickListener mItemClickListener;

    public AdRecyclerAdapter(Context context, Vector<Ad> data ,Avimo app, boolean fav) {
        this.mDataset = data;
        this.mContext = context;
        mFavoris = new Favoris(context);
        this.app = app;
        favoris = fav;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.card, null);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        Ad ad = mDataset.get(position);
        // The French locale puts a space-type separator between digit groups, so 1500000 is shown
        // as "1 500 000 DH".
        NumberFormat formatter = NumberFormat.getInstance(Locale.FRANCE);
        String price = formatter.format(ad.price)+" DH";
        customViewHolder.price.setText(price);
        // Writes the long name back into the Ad itself, so the change stays in the dataset.
        if (ad.estate.contains("industriels"))
            ad.estate = "Commerces et Locaux Industriels";
        customViewHolder.title.setText(Html.fromHtml(ad.estate+" de "+ad.superficie +"m²"));
        // The cast applies before the integer division. So 850.7 gives 0 and is shown as "850m",
        // while 2400 gives 2 and is shown as "2km", with the fraction dropped.
        if ((int)ad.distance/1000<=0){
            customViewHolder.distance.setText(Html.fromHtml(" à "+String.valueOf((int)ad.distance)+"m"));

        }else{
            customViewHolder.distance.setText(Html.fromHtml(" à "+String.valueOf((int)ad.distance/1000)+"km"));
        }
        String text = ad.district;
        // A district of "Autre secteur" is shown as blank.
        text = text.replace("Autre secteur" , " ");
        customViewHolder.description.setText(text);

        customViewHolder.setId(ad.id);
        init_slider(customViewHolder,mContext,ad,position);
        if (mFavoris.isFavoris(ad.id)){
            customViewHolder.favorisBtn.setImageResource(R.drawable.ic_favorite);
        }else {
            customViewHolder.favorisBtn.setImageResource(R.drawable.ic_favorite_border);
        }
        setAnimation(customViewHolder.cv, position);

    }
    public void init_slider(CustomViewHolder holder, Context mContext,Ad ad,int position)
    {
        adapter = new CustomSwipeAdapter(mContext);
        // The list position serves as the pager's id, and OnAdClick receives it back.
        adapter.setId(position);
        adapter.setOnAdClickListener(this);
        for (String image : ad.images){
            adapter.mImageset.add(image);
        }
        adapter.notifyDataSetChanged();
        holder.mslider.setAdapter(adapter);
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnAdClick(int id) {
        Ad ad;
        // The position indexes the SingletonStoring list, not mDataset, so that list must keep the
        // same order as the adapter.
        if (favoris)
            ad = SingletonStoring.FAds.get(id);
        else
            ad = SingletonStoring.Ads.get(id);
        Gson gson = new Gson();
        // Gson writes every public field of Ad. DetailActivity receives the result as a string
        // under the key "ad".
        String jsonAd =gson.toJson(ad);
        Intent transitionIntent = new Intent(mContext,DetailActivity.class);
        transitionIntent.putExtra("ad",jsonAd);
        Tracker t = app.getTracker(
                Avimo.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("AdListing")
                .setAction("Info")
                .build());
        mContext.startActivity(transitionIntent);

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public TextView distance;
        public CardView cv;
        public TextView price;
        public RelativeLayout placenameHolder;
        public TextView title;
        public TextView description;
        public ImageButton favorisBtn;
        public ClickableViewPager mslider;
        /**
         * The ad's own id, used for the favourite toggle, unlike the position that the slider
         * uses.
         */
        private int id;

        public void setId(int id){
            this.id = id;
        }

        public CustomViewHolder(View view) {
            super(view);


            distance = (TextView)view.findViewById(R.id.distance);
            cv = (CardView)view.findViewById(R.id.card);
            price = (TextView)view.findViewById(R.id.price);
            placenameHolder = (RelativeLayout)view.findViewById(R.id.placeNameHolder);
            title = (TextView)view.findViewById(R.id.title);
            description = (TextView)view.findViewById(R.id.description);
            favorisBtn = (ImageButton)view.findViewById(R.id.favorisBtn);
            mslider = (ClickableViewPager)view.findViewById(R.id.card_slider);

            favorisBtn.setOnClickListener(this);
            mslider.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == favorisBtn){
                // The state is queried again after the toggle to decide the message, the event and
                // the icon.
                mFavoris.toggle(id);
                if (mFavoris.isFavoris(id)){
                    Toast.makeText(mContext, "Cette annonce a été ajoutée à vos favoris.",
                            Toast.LENGTH_LONG).show();
                    Tracker t = app.getTracker(
                            Avimo.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("AdListing")
                            .setAction("Add_Fav")
                            .build());
                    favorisBtn.setImageResource(R.drawable.ic_favorite);
                }else {
                    Tracker t = app.getTracker(
                            Avimo.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("AdListing")
                            .setAction("Del_Fav")
                            .build());
                    Toast.makeText(mContext, "Cette annonce a été retirée de vos favoris.",
                            Toast.LENGTH_LONG).show();
                    favorisBtn.setImageResource(R.drawable.ic_favorite_border);
                }
            }
            else {
                // Needs setOnItemClickListener to have been called first, because a null listener
                // throws here.
                mItemClickListener.onItemClick(itemView, getPosition());
            }

        }
    }
    public interface OnItemClickListener {
        public void onItemClick(View view , int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * A value within 0.004 of a whole number prints with no decimals, so 12.003 becomes "12".
     * Anything else gets two decimals, so 12.5 becomes "12.50". Both are right-aligned in a
     * 10-character field, and the decimal mark follows the default locale.
     */
    public String formatDecimal(float number) {
        float epsilon = 0.004f; // 4 tenths of a cent
        if (Math.abs(Math.round(number) - number) < epsilon) {
            return String.format("%10.0f", number); // No decimal
        } else {
            return String.format("%10.2f", number); // 2 decimals
        }
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Grows the card from zero to full size around its centre in 375 ms.
            ScaleAnimation anim = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            anim.setDuration(375);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }
}
