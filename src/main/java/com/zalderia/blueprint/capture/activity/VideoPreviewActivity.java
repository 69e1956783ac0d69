/*
 * Shows a list of video paths as numbered pages in a swipeable pager and plays the page that is
 * tapped. initPagerAdapter gives the parent preview screen this adapter. Each page stores its
 * parsed URI as its view tag, and the shared click listener reads that tag and passes it to
 * Capture.previewVideo.
 */
package com.zalderia.blueprint.capture.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.framework.R;

import java.util.List;

public class VideoPreviewActivity extends AbstractPreviewActivity {

    /**
     * Every page uses this one listener. A tap on a view whose tag is null or not a Uri does
     * nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Uri) {
                Capture.previewVideo(VideoPreviewActivity.this, (Uri) tag);
            }
        }
    };

    @Override
    public AbstractPreviewActivity.PreviewPagerAdapter initPagerAdapter(List<String> paths) {
        return new VideoPreviewPagerAdapter(this, paths);
    }


    public class VideoPreviewPagerAdapter extends AbstractPreviewActivity.PreviewPagerAdapter {

        public VideoPreviewPagerAdapter(Context context, List<String> paths) {
            super(context, paths);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with attachToRoot false because it is added to the container by
            // hand below.
            View convertView = LayoutInflater.from(context).inflate(R.layout.bp_item_video, container, false);
            TextView name = (TextView) convertView.findViewById(R.id.bp_name);
            // Page numbers start at 1, so position 0 shows "1".
            name.setText(Integer.toString(position + 1));
            // The path string is parsed into a Uri once, here, and clickListener reads it back on
            // a tap.
            convertView.setTag(Uri.parse(paths.get(position)));
            convertView.setOnClickListener(clickListener);
            container.addView(convertView, 0);
            return convertView;
        }
    }
}
