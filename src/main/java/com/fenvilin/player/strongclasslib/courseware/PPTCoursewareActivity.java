/*
 * Shows a slide courseware as pages of image frames. loadCourseware flattens courseware.files,
 * then each file's pages, then each page's paths into pageFiles (one list of frame paths per page)
 * and frameCounts (its sizes), unless both were restored from saved state. setupAdapter then
 * builds one thumbnail per page from its last frame. In landscape, a horizontal thumbnail strip
 * and pre/next buttons walk frame by frame across pages through showStep, which loads the chosen
 * frame into the touch image; portrait shows a scrolling list of page thumbnails. currentPage is
 * 1-based and currentStep 0-based, and saveState/restoreState carry currentPage and both lists
 * across recreation.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.courseware.adapter.ImageListAdapter;
import com.fenvilin.player.strongclasslib.courseware.adapter.ThumbListAdapter;
import com.fenvilin.player.strongclasslib.courseware.loader.CoursewareLoader;
import com.fenvilin.player.strongclasslib.custom.TouchImageView;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFile;
import com.fenvilin.player.strongclasslib.entity.courseware.PageIndex;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PPTCoursewareActivity extends BaseImageCoursewareActivity {

	private ImageListAdapter listAdapter;
	private ThumbListAdapter thumbAdapter;

	/**
	 * When built by loadCourseware, entry i is the frame count of page i+1 and equals
	 * pageFiles.get(i).size(); both lists are filled together and saved together.
	 */
	private ArrayList<Integer> frameCounts = new ArrayList<Integer>();
	private ArrayList<List<String>> pageFiles = new ArrayList<List<String>>();

    private RecyclerView thumbList;
	private TextView preButton;
	private TextView nextButton;

	private ListView imageList;
	private TextView fullButton;

	private TouchImageView touchImage;

	private RelativeLayout menuBar;
	private TextView exitButton;
	private TextView titleView;
	private TextView listNoView;

	private RelativeLayout loadFailLayout;

	private RelativeLayout titleBackground;

	/**
	 * Page number from 1; setCurrentPage only accepts 1..pageCount. currentStep is the frame index
	 * from 0 within that page.
	 */
	private int currentPage = 1;
	private int currentStep = 0;

	private CoursewareLoader loader;

	@Override
	protected void setLandscapeLayout() {
		super.setLandscapeLayout();

		// Both orientations inflate the same layout, and only the views for the current mode are
		// bound, which is why other methods null-check touchImage, thumbList, imageList and the
		// step buttons.
		setContentView(R.layout.cmake_ppt_courseware_view);

		touchImage = (TouchImageView) findViewById(R.id.courseware_touch_image);
        thumbList = (RecyclerView) findViewById(R.id.courseware_thumb_image_list);
		nextButton = (TextView) findViewById(R.id.btn_courseware_next);
		preButton = (TextView) findViewById(R.id.btn_courseware_pre);

        // Horizontal so the page thumbnails scroll sideways in a strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(layoutManager);

		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected void setPortraitLayout() {
		super.setPortraitLayout();
		setContentView(R.layout.cmake_ppt_courseware_view);

		imageList = (ListView) findViewById(R.id.courseware_image_list);
		fullButton = (TextView) findViewById(R.id.btn_full_courseware);
		fullButton.setOnClickListener(this);

	}

	@Override
	protected void initContent() {
		super.initContent();

		menuBar = (RelativeLayout) findViewById(R.id.courseware_menu_bar);
		exitButton = (TextView) findViewById(R.id.btn_exit_courseware);
		titleView = (TextView) findViewById(R.id.txt_courseware_title);
		listNoView = (TextView) findViewById(R.id.txt_courseware_list_no);
		loadFailLayout = (RelativeLayout) findViewById(R.id.courseware_load_fail);
		titleBackground = (RelativeLayout) findViewById(R.id.courseware_title_bg);
		exitButton.setOnClickListener(this);
	}

	@Override
	protected void setLoadFailed(boolean loadFail) {
		super.setLoadFailed(loadFail);
		if (loadFail) {
			loadFailLayout.setVisibility(View.VISIBLE);
			if (touchImage != null) {
				touchImage.setVisibility(View.GONE);
			}
			if (imageList != null) {
				imageList.setVisibility(View.GONE);
			}
		} else {
			loadFailLayout.setVisibility(View.GONE);
			if (touchImage != null) {
				touchImage.setVisibility(View.VISIBLE);
			}
			if (imageList != null) {
				imageList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setControlsVisible(boolean visible) {
		super.setControlsVisible(visible);
		// INVISIBLE rather than GONE keeps the bar's space in the layout; isControlsVisible reads
		// this same visibility back.
		menuBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * Advances one frame, or from a page's last frame to frame 0 of the next page. Example: on
	 * page 2 with 3 frames at step 2, it moves to page 3, step 0; on the last frame of the last
	 * page nothing happens. A page with no recorded frames stops navigation.
	 */
	protected void nextStep() {
		if (!isLandscape) {
			return;
		}
		int index = currentPage - 1;
		if (index < 0 || index >= frameCounts.size()) {
			return;
		}
		int count = frameCounts.get(index);
		if (count <= 0) {
			return;
		}
		int maxStep = count - 1;
		if (currentStep < maxStep) {
			showStep(currentStep + 1);
		} else {

			if (currentPage < pageCount) {
				// The page must change first: scrollThumbTo is given the new index and showStep
				// reads currentPage.
				setCurrentPage(currentPage + 1);
				scrollThumbTo(currentPage - 1);
				showStep(0);
			}
		}
	}

	/**
	 * Steps back one frame, or from frame 0 to the last frame of the previous page. Example: at
	 * page 3, step 0, with page 2 holding 4 frames, it shows page 2, step 3.
	 */
	protected void previousStep() {
		if (!isLandscape) {
			return;
		}
		if (currentStep > 0) {
			showStep(currentStep - 1);
		} else {
			if (currentPage > 1) {
				setCurrentPage(currentPage - 1);
				scrollThumbTo(currentPage - 1);
				int index = currentPage - 1;
				// Falling back to step 0 here loads nothing when the page has no frames, though
				// the page number has already changed.
				if (index < 0 || index >= frameCounts.size()) {
					showStep(0);
					return;
				}
				int count = frameCounts.get(index);
				if (count <= 0) {
					showStep(0);
					return;
				}
				showStep(count - 1);
			}
		}
	}

	// Touches on the title bar, the thumbnails or the step buttons don't toggle the controls
	@Override
	protected boolean shouldHandleTouch(MotionEvent event) {
		// While the controls are hidden every touch is handled; the exclusions below only apply
		// while they show.
		if (!isControlsVisible()) {
			return true;
		}
		if (titleBackground != null && titleBackground.getVisibility() == View.VISIBLE) {
			if (event.getY() < titleBackground.getHeight()) {
				return false;
			}
		}
		if(isLandscape){
			if (thumbList != null && thumbList.getVisibility() == View.VISIBLE) {
				// Raw event Y is compared with the strip's top, so anything below that top counts
				// as a touch on the thumbnails.
				if (event.getY() > thumbList.getY()) {
					return false;
				}
			}
			if (nextButton != null && nextButton.getVisibility() == View.VISIBLE) {
				if (ViewUtils.isPointVisible(nextButton, event.getX(), event.getY())) {
					return false;
				}
			}
			if (preButton != null && preButton.getVisibility() == View.VISIBLE) {
				if (ViewUtils.isPointVisible(preButton, event.getX(), event.getY())) {
					return false;
				}
			}

		}
		return true;
	}

	@Override
	protected boolean isControlsVisible() {
		return menuBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Checked after super.onClick, so the base class still sees rapid repeat clicks.
		if(DebounceUtils.isRapidClick())return;

		int id = v.getId();
		if (id == R.id.btn_exit_courseware) {
			finish();
		} else if (id == R.id.btn_full_courseware) {
			rotateToLandscape();
		} else if (id == R.id.btn_courseware_pre) {
			previousStep();
		} else if (id == R.id.btn_courseware_next) {
			nextStep();
		}
	}

	// True when there is at most one frame to show, so the step buttons are not needed
	private boolean shouldHideStepButtons() {
		if (pageCount == 1) {
			if (frameCounts.size() <= 0) {
				return true;
			}

			// A single page with two or more frames keeps the buttons; with several pages they are
			// only hidden when pageCount is zero or less.
			if (frameCounts.size() == 1 && frameCounts.get(0) <= 1) {
				return true;
			}
		} else {
			if (pageCount <= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void loadCourseware() {
		titleView.setText(coursewareName);
		// Re-applies the current page so the "page/pageCount" label is written; an out-of-range
		// value is ignored.
		setCurrentPage(currentPage);

		// Non-empty pageFiles means the lists came from restoreState, so they are not rebuilt or
		// appended to twice.
		if (pageFiles!=null && pageFiles.size() > 0) {
			setupAdapter();
		} else {
			// Every page of every file becomes one entry in order, so two files with 2 and 1 pages
			// give pages 1..3.
			for (int i = 0; i < courseware.files.size(); i++) {
				CoursewareFile file = courseware.files.get(i);
				for (int j = 0; j < file.pages.size(); j++) {
					List<String> pageFile = new ArrayList<String>();
					PageIndex page = file.pages.get(j);
					for (int k = 0; k < page.paths.size(); k++) {
						pageFile.add(page.paths.get(k));
					}
					pageFiles.add(pageFile);
					frameCounts.add(pageFile.size());
				}

			}
			setupAdapter();
		}
	}

	private void setCurrentPage(int page) {
		if (page <= 0 || page > pageCount) {
			return;
		}
		currentPage = page;
		// Example label: page 3 of 10 shows "3/10".
		listNoView.setText(page + "/" + pageCount);
	}

	@Override
	protected void saveState(Bundle outState) {
		super.saveState(outState);

		if (imageList != null) {
			// In portrait the first visible list row is the page being read; the row index from 0
			// becomes the 1-based page.
			currentPage = imageList.getFirstVisiblePosition() + 1;
		}
		outState.putInt("curNo", currentPage);
		outState.putSerializable("framelist", frameCounts);
		outState.putSerializable("fileInfo", pageFiles);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loader != null) {
			loader.cancel();
			loader = null;
		}
	}

    @Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);

		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("curNo");

			try {
				// Any exception while reading these entries, or a missing entry, leaves empty
				// lists, so loadCourseware rebuilds them from courseware.
				frameCounts = (ArrayList<Integer>) savedInstanceState.getSerializable("framelist");
				pageFiles = (ArrayList<List<String>>) savedInstanceState.getSerializable("fileInfo");
				if (frameCounts == null) {
					frameCounts = new ArrayList<Integer>();
				}

				if (pageFiles == null) {
					pageFiles = new ArrayList<List<String>>();
				}
			} catch (Exception e) {
				frameCounts = new ArrayList<Integer>();
				pageFiles = new ArrayList<List<String>>();
			}

		}
	}

	private String getPageFile(int page, int step) {
		// No bounds check: callers must pass a page in 1..pageFiles.size() and a step below that
		// page's frame count.
		return pageFiles.get(page - 1).get(step);
	}

	// The last frame of every page serves as its thumbnail
	private ArrayList<String> buildThumbList() {
		// Pages beyond frameCounts or with zero frames get no entry, so the list can be shorter
		// than pageCount.
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 1; i <= pageCount; i++) {
			int index = i - 1;
			if (index >= frameCounts.size()) {
				continue;
			}
			int count = frameCounts.get(index);
			if (count > 0) {
				data.add(getPageFile(i, count - 1));
			}
		}
		return data;
	}

	private void setupAdapter() {
		int index = currentPage - 1;
		if (isLandscape) {

			thumbAdapter = new ThumbListAdapter(this, buildThumbList());
			thumbAdapter.setOnItemClickListener(new ThumbListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if (isLandscape) {
						// Position is the thumbnail index from 0, so page = position + 1; tapping
						// the page already shown does nothing.
						if (position >= 0 && position < pageCount) {
							if (position != currentPage - 1) {
								setCurrentPage(position + 1);
								scrollThumbTo(position);
								showStep(0);
							}
						}
					}
				}
			});
			if (thumbList != null) {
                thumbList.setAdapter(thumbAdapter);
			}

			// Scrolls to the current, possibly restored, page and shows its first frame.
			scrollThumbTo(index);
			showStep(0);
		} else {

			listAdapter = new ImageListAdapter(this, buildThumbList());
			if (imageList != null) {
				imageList.setAdapter(listAdapter);
			}
			// Selects the row of the current page so portrait opens where reading left off.
			if (index < pageCount && index >= 0) {
				imageList.setSelection(index);
			}
		}
		if (shouldHideStepButtons()) {
			if (preButton != null) {
				preButton.setVisibility(View.GONE);
			}
			if (nextButton != null) {
				nextButton.setVisibility(View.GONE);
			}
		}
	}

	private void showStep(int step) {
		int index = currentPage - 1;
		if (index < 0 || index >= frameCounts.size()) {
			return;
		}

		// A step at or beyond the page's frame count is ignored, and currentStep is only updated
		// when the frame will actually be loaded.
		if (step >= frameCounts.get(index)) {
			return;
		}

		currentStep = step;
		if (touchImage != null) {
			loadImage(pageFiles.get(currentPage - 1).get(step), touchImage);
		}
	}

	private void scrollThumbTo(int page) {
		if (page < 0) {
			return;
		}
		if (thumbList == null) {
			return;
		}
		if (thumbAdapter == null) {
			return;
		}
		// Marks the selected page, scrolls it into view, then rebinds the items so they pick up
		// the new selection.
		thumbAdapter.setSelectedPosition(page);

        thumbList.scrollToPosition(page);
		thumbAdapter.notifyDataSetChanged();
	}
}
