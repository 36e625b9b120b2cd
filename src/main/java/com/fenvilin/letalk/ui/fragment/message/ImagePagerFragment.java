/*
 * Shows photo paths in a ViewPager opened at a chosen page, grows the pager out of the tapped
 * thumbnail's screen rectangle on first display, and fades it out on exit. newInstance fills the
 * fields directly and also copies paths and page index into the arguments. onCreate rebuilds from
 * those arguments only when the fields were lost, and lets saved state override the index. The
 * thumbnail geometry lives only in fields, so a recreated fragment shows the pager without the
 * grow-in. getCurrentPath and onSaveInstanceState prefer the pager's live page over the stored
 * index.
 */
package com.fenvilin.letalk.ui.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.ui.adapter.PhotoPagerAdapter;
import com.fenvilin.letalk.ui.entity.media.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: the picker's photos in a pager, opened at the tapped one. It grows out of the tapped
 * cell (its screen position and size) and fades away before the grid comes back.
 */
public class ImagePagerFragment extends Fragment {

    /**
     * Shared by the grow-in and the fade-out.
     */
    private static final long ANIMATION_DURATION = 200L;
    private static final String ARG_PATHS = "paths";
    private static final String ARG_CURRENT_ITEM = "current_item";

    /**
     * Filled once, either in newInstance or from the arguments in onCreate; the pager adapter is
     * given this same list.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private int currentItem;
    /**
     * Null after the framework recreates the fragment, since it is not in the arguments;
     * onViewCreated then skips the animation.
     */
    private int[] thumbnailLocation;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private ViewPager viewPager;

    public static ImagePagerFragment newInstance(List photos, int currentItem, int[] screenLocation, int thumbnailWidth, int thumbnailHeight) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        // Each element is cast to Photo, so any other element type throws ClassCastException here.
        for (Object photo : photos) {
            fragment.paths.add(((Photo) photo).getPath());
        }
        fragment.currentItem = currentItem;
        fragment.thumbnailLocation = screenLocation;
        fragment.thumbnailWidth = thumbnailWidth;
        fragment.thumbnailHeight = thumbnailHeight;
        Bundle args = new Bundle();
        // The list goes into the arguments as well, because a recreated fragment starts with empty
        // fields and must rebuild its paths from here.
        args.putStringArrayList(ARG_PATHS, new ArrayList<>(fragment.paths));
        args.putInt(ARG_CURRENT_ITEM, currentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An empty list means this instance did not come from newInstance, so the arguments are
        // the only source of paths and index.
        if (paths.isEmpty() && args != null) {
            ArrayList<String> savedPaths = args.getStringArrayList(ARG_PATHS);
            if (savedPaths != null) {
                paths.addAll(savedPaths);
            }
            currentItem = args.getInt(ARG_CURRENT_ITEM);
        }
        if (savedInstanceState != null) {
            // The page saved by onSaveInstanceState wins over the argument index; if none was
            // saved, the current value stays.
            currentItem = savedInstanceState.getInt(ARG_CURRENT_ITEM, currentItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once the view exists, the user may have swiped, so the pager's page is stored rather
        // than the starting index.
        outState.putInt(ARG_CURRENT_ITEM, viewPager != null ? viewPager.getCurrentItem() : currentItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setAdapter(new PhotoPagerAdapter(getActivity(), paths));
        viewPager.setCurrentItem(currentItem);
        return viewPager;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a first creation with thumbnail geometry animates; a restored or geometry-less
        // pager just appears.
        if (savedInstanceState != null || thumbnailLocation == null) {
            return;
        }
        // Posted so the pager has been laid out and has a size and screen position.
        view.post(new Runnable() {
            @Override
            public void run() {
                // A zero size would make the scale below divide by zero.
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    return;
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // With the pivot at the top-left corner, scaling keeps that corner in place, so
                // the translation alone lines it up with the thumbnail's corner. Example: a
                // 270x270 thumbnail at (40, 600) and a 1080x1920 pager at (0, 0) give scale 0.25
                // by 0.140625 and translation (40, 600), then animate back to 1 and 0.
                view.setPivotX(0);
                view.setPivotY(0);
                view.setScaleX((float) thumbnailWidth / view.getWidth());
                view.setScaleY((float) thumbnailHeight / view.getHeight());
                view.setTranslationX(thumbnailLocation[0] - location[0]);
                view.setTranslationY(thumbnailLocation[1] - location[1]);
                view.animate().setDuration(ANIMATION_DURATION).scaleX(1).scaleY(1).translationX(0).translationY(0);
            }
        });
    }

    /**
     * Fades the pager out, then runs endAction (which closes it).
     */
    public void runExitAnimation(final Runnable endAction) {
        // Without a view there is nothing to fade, so endAction runs at once and the caller still
        // closes.
        if (viewPager == null) {
            endAction.run();
            return;
        }
        viewPager.animate().setDuration(ANIMATION_DURATION).alpha(0f).withEndAction(endAction);
    }

    public String getCurrentPath() {
        int index = viewPager != null ? viewPager.getCurrentItem() : currentItem;
        // Null when the index is outside the list, for example when there are no paths.
        return index >= 0 && index < paths.size() ? paths.get(index) : null;
    }
}
