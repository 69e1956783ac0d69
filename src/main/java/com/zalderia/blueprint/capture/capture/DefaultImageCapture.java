/*
 * Starts the photo preview screen for a result, passing a list of paths, a starting position and a
 * delete flag. It also defines a pager adapter that serves a fixed list of ready-made views,
 * adding and removing them as the pager asks.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zalderia.blueprint.capture.activity.PhotoPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片获取组件
 */
public class DefaultImageCapture {


    public class MyViewPagerAdapter extends PagerAdapter {

        /**
         * 界面列表
         */
        public List<View> views;


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so an identity check links a page to its view.
            return arg0 == arg1;
        }
    }

    public void startPhotoPreview(Activity context, String[] mList, int pos, boolean canDelete, int requestCode) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        ArrayList<String> paths = new ArrayList<String>();
        // A null or empty array gives an empty list instead of a missing extra.
        if (mList != null && mList.length > 0) {
            for (String path : mList) {
                paths.add(path);
            }
        }
        // An ArrayList is a Serializable, so it is sent through the Serializable overload of
        // putExtra.
        intent.putExtra("res", paths);
        // The position is passed on without being checked against the list size.
        intent.putExtra("currentPos", pos);
        intent.putExtra("canDelete", canDelete);
        context.startActivityForResult(intent, requestCode);
    }
}
