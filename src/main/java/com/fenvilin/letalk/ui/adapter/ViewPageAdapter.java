package com.fenvilin.letalk.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * Pages a fixed list of prebuilt GridViews. Each view is added to the container on demand and is
 * itself the key object. Exceptions while adding or removing are printed and swallowed; a failed
 * add makes instantiateItem return null. getItemPosition keeps the default behaviour, so
 * notifyDataSetChanged does not rebuild existing pages.
 */
public class ViewPageAdapter extends PagerAdapter {

    private List<GridView> pages;

    /**
     * 构造函数 初始化数据
     */
    public ViewPageAdapter(List<GridView> list) {
        this.pages = list;
    }

    /**
     * 获得页面的总个数
     */
    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * 判断 View和object的对应性 即是否从object中建立View
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 重写获取当前item position的方法
     */
    @Override
    public int getItemPosition(Object object) {
        // The default result is POSITION_UNCHANGED, so live pages stay where they are on a notify.
        return super.getItemPosition(object);
    }

    /**
     * 从ViewGroup中移出当前View
     */
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        try {
            // Removes the page stored at the position rather than the object passed in; with this
            // adapter the two are the same view.
            container.removeView(pages.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回一个对象 这个对象表明了PagerAdapter适配器选择哪个对象(View)放入当前的ViewPager中
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = null;
        try {
            // The existing GridView is added at child index 0 and reused, never inflated; page
            // stays null if adding throws.
            container.addView(pages.get(position), 0);
            page = pages.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }
}
