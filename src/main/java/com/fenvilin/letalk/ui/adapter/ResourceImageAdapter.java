/*
 * Displays images decoded from an array of drawable resource ids, one cell per id, with cells
 * built in code rather than inflated. getItem and getItemId both return the resource id at that
 * position. Each bind decodes a fresh bitmap without caching. A failed decode leaves the image
 * empty, and any other failure makes getView return null.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.letalk.utils.StringUtils;

public class ResourceImageAdapter extends BaseAdapter {

    private Context context = null;
    private int[] resourceIds = null;

    public ResourceImageAdapter(Context context, int[] resourceIds) {
        this.context = context;
        // The array is cloned, so later writes to the caller's array do not change the cells.
        this.resourceIds = resourceIds.clone();
    }

    @Override
    public int getCount() {
        return resourceIds.length;
    }

    @Override
    public Object getItem(int position) {
        return resourceIds[position];
    }

    @Override
    public long getItemId(int position) {
        return resourceIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View view = convertView;
            ResourceImageHolder holder = null;
            if (convertView == null) {
                // If the holder constructor threw, container is null, so no tag is set and the
                // check below returns null.
                view = (holder = new ResourceImageHolder()).container;
                if (view != null) {
                    view.setTag(holder);
                }
            } else {
                holder = (ResourceImageHolder) view.getTag();
            }

            if (holder == null || view == null) {
                return null;
            }
            holder.imageView.setImageBitmap(decodeBitmap(position));
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap decodeBitmap(int position) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIds[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public class ResourceImageHolder {
        public LinearLayout container;
        public ImageView imageView;

        public ResourceImageHolder() {
            try {
                // For example, if c_2.b returns 1080, 10dp converts to 30px and the offset is 0,
                // the result is (1080 - 30 - 0 - 36) / 2 = 507. This value becomes the image's
                // height, not its width.
                int imageWidth = (com.fenvilin.libs.kpswitch.b.c_2.b(context) - DensityUtils.dpToPx(context, 10f) - StringUtils.getHorizontalOffset(context) - 36) / 2;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                container = new LinearLayout(context);
                imageView = new ImageView(context);
                container.setLayoutParams(params);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER);
                // A width of -1 is MATCH_PARENT, so the image spans the cell and only its height
                // is fixed.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, imageWidth);
                p.gravity = Gravity.CENTER;
                container.addView(imageView, p);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
