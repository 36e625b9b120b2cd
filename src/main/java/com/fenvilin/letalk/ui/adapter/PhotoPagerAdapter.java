/*
 * Pages zoomable images for a list of path strings, inflating one PhotoView page per position and
 * loading it through Glide. Each page view is returned as its own key object. A tap on a photo
 * closes the PhotoPickerActivity that hosts it. POSITION_NONE makes notifyDataSetChanged rebuild
 * every live page from the current paths.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.PhotoPickerActivity;
import com.fenvilin.libs.photoview.PhotoView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<String>	paths;
    private Context			context;
    private LayoutInflater	inflater;

    public PhotoPagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is the key that instantiateItem returns, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container,
                            int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the view is added to the container explicitly after
        // binding.
        final View view = inflater.inflate(R.layout.item_pager, container, false);
        PhotoView iv_pager  = (PhotoView) view.findViewById(R.id.iv_pager);

        RequestOptions options = new RequestOptions();
        // The same default image serves as placeholder during loading and as fallback on error.
        options.error(R.drawable.tt_default_album_grid_image);
        options.placeholder(R.drawable.tt_default_album_grid_image);

        String  path = paths.get(position);
        Glide.with(context).load(path).apply(options).into(iv_pager);

        iv_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a PhotoPickerActivity host reacts to a tap; elsewhere the tap is ignored.
                if (context instanceof PhotoPickerActivity) {
                    // Skips the back press once the activity is already finishing, so repeated
                    // taps during the close do not press back again.
                    if (!((Activity) context).isFinishing()) {
                        ((Activity) context).onBackPressed();
                    }
                }
            }
        });

        container.addView(view);

        return view;
    }

    /**
     * 这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
     * 表示数据没变化不用更新.notifyChange的时候需要重写
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so a notify destroys and recreates all live pages.
        return PagerAdapter.POSITION_NONE;
    }
}
