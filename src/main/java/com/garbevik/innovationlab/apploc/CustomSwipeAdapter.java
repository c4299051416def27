/*
 * Pages a list of image URLs for a ViewPager. Callers fill mImageset and call setId and
 * setOnAdClickListener before the pager needs pages. instantiateItem then builds one
 * SimpleDraweeView per position and destroyItem detaches it. Every page reports the same id, so a
 * tap tells which ad was tapped, not which photo.
 */
package com.garbevik.innovationlab.apploc;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image URL of mImageset, each shown in a SimpleDraweeView. A tap on a page reports
 * the id that was set.
 */
public class CustomSwipeAdapter extends PagerAdapter {

    /**
     * Read on every getCount and instantiateItem call, so it must be filled before the adapter is
     * attached; an empty list gives no pages.
     */
    public List<String> mImageset = new ArrayList<>();
    private Context mContext;
    private int mId;
    private OnAdClickListener mOnAdClickListener;

    public interface OnAdClickListener {
        void OnAdClick(int id);
    }

    public CustomSwipeAdapter(Context context) {
        mContext = context;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        mOnAdClickListener = onAdClickListener;
    }

    @Override
    public int getCount() {
        return mImageset.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView image = new SimpleDraweeView(mContext);
        image.setImageURI(Uri.parse(mImageset.get(position)));
        // The click reports mId as it is at tap time, not when the page was built. With no
        // listener set the tap does nothing.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAdClickListener != null)
                    mOnAdClickListener.OnAdClick(mId);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
