/*
 * Renders one announcement's detail inside AnnounceDetailActivity: a list header holds title,
 * time, type label, an HTML body in a WebView and an optional foldable lesson list, while the
 * ListView rows show attachments through AnnouncementAdapter. Data comes from the host activity,
 * which onAttach must capture before initViews reads it, and bindAnnounceData rebuilds the content
 * on every onResume. After each page load a script hooks every image so taps open a preview of all
 * collected images through ImageJsInterface. The activity's forceRefresh flag serves as the shared
 * expanded state of the lesson list.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.AfficheAccessory;
import com.fenvilin.letalk.http.entity.AfficheDetail;
import com.fenvilin.letalk.http.entity.AfficheLesson;
import com.fenvilin.letalk.ui.activity.AnnounceDetailActivity;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.adapter.AnnouncementAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtils;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnounceDetailFragment extends BaseFragment {

    private View rootView;
    private WebView webView;
    private ListView courseListView = null;
    private TextView titleView, timeView, typeView;
    private TextView foldButton;
    private LessonAdapter lessonAdapter;
    private AfficheDetail announceDetail;
    /**
     * Set only when the host is AnnounceDetailActivity; initViews and bindAnnounceData read from
     * it, so the fragment needs that host.
     */
    private AnnounceDetailActivity activity;
    private ListView attachListView;
    private View dividerView;//附件与文字之间的分割线
    private EmptyView emptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AnnounceDetailActivity) {
            activity = (AnnounceDetailActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_annunciate_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        Bundle bundle = getArguments();
        // The result flag is optional: when absent or true the normal detail is shown; only an
        // explicit false switches to the expired empty state.
        if (bundle != null && bundle.containsKey("KEY_GET_ANNNOUNCE_DETAIL_RESULT")){
            boolean result = bundle.getBoolean("KEY_GET_ANNNOUNCE_DETAIL_RESULT");
            //如果获取通告详情失败，显示消息已过期
            if (!result){
                setHeaderTitle("");
                attachListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyImage(R.drawable.ic_role_empty);
                emptyView.setEmptyTitle(R.string.announcement_over_time);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds only while attached, since binding reads resources and the host activity.
        if (isAdded()) {
            bindAnnounceData();
        }
    }

    private void setHeaderTitle(String title) {
        setTitleText(title);
    }

    private void initViews() {
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyview);
        attachListView = (ListView) rootView.findViewById(R.id.lv_attach);
        // Inflated with a null parent, so the header root's layout attributes from XML are
        // dropped; as a list header it scrolls with the attachment rows.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_annunciate_detail_head, null);
        titleView = (TextView) headView.findViewById(R.id.tv_title);
        timeView = (TextView) headView.findViewById(R.id.tv_time);
        typeView = (TextView)headView.findViewById(R.id.tv_announce_type);//设置通告的类型
        webView = (WebView) headView.findViewById(R.id.wv_view);
        courseListView = (ListView) headView.findViewById(R.id.courseList);
        foldButton = (TextView) headView.findViewById(R.id.tv_is_open);
        dividerView = headView.findViewById(R.id.view01);
        // Cached for the scroll listener and the bind; bindAnnounceData reads the activity's
        // detail again for attachments, but title, type, lessons and body come from this cached
        // copy.
        announceDetail = activity.getAnnounceDetail();
        attachListView.addHeaderView(headView);

        attachListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (getActivity() == null) {return;}
                if (announceDetail == null) {return;}

                Rect rect = new Rect();
                titleView.getGlobalVisibleRect(rect);

                // 标题滚出可见区域后，在顶部栏显示标题
                if (FileUtils.getStatusBarHeight(getActivity())
                        + ImageLoaderUtils.dip2px(getActivity(), 70)
                        - ImageLoaderUtils.dip2px(getActivity(), 14) - rect.top > 0) {
                    setHeaderTitle(announceDetail.title);
                } else {
                    setHeaderTitle("");
                }

            }
        });

    }

    private void bindAnnounceData() {
        if (activity.getAnnounceDetail() != null) {

            if (activity.getAnnounceDetail().accessoryList != null) {
                // Sorts attachments in place on the activity's list so file type 5 goes last;
                // other pairs compare equal, and since Collections.sort is stable they keep their
                // order, e.g. types [5,1,5,2] become [1,2,5,5].
                Collections.sort(activity.getAnnounceDetail().accessoryList, new Comparator<AfficheAccessory>() {
                    @Override
                    public int compare(AfficheAccessory o1, AfficheAccessory o2) {
                        int type1 = FileUtils.parseFileType(o1.fileType);
                        int type2 = FileUtils.parseFileType(o2.fileType);
                        if (type1 != type2) {
                            if (type2 == 5) {//类型为5的附件排在后面
                                return -1;
                            } else if (type1 == 5) {
                                return 1;
                            } else {
                                return 0;
                            }

                        } else {
                            return 0;
                        }

                    }
                });
            }

            //如果附件为空，那么就隐藏掉通告与附件之间的分割线
            if (activity.getAnnounceDetail().accessoryList != null && !activity.getAnnounceDetail().accessoryList.isEmpty()) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }

            // Label visibility depends on the activity's announceType, not on the detail's type;
            // only 102 shows it, though the label text is still set below.
            if (activity.announceType == 102){
                typeView.setVisibility(View.VISIBLE);

            }else{
                typeView.setVisibility(View.GONE);
            }
            // A fresh adapter is built on each bind, replacing the previous one so a resumed
            // screen shows the current attachments.
            AnnouncementAdapter announcementAdapter = new AnnouncementAdapter(activity);
            attachListView.setAdapter(announcementAdapter);
            announcementAdapter.setData(activity.getAnnounceDetail());


            titleView.setText(announceDetail.title);
            // Maps types 1 to 6 onto label strings; types 3 and 6 also drive the lesson list, and
            // other values leave the label text as the layout set it.
            switch (announceDetail.type) {
                case 1:
                    typeView.setText(getString(R.string.common_platform_announce));
                    break;
                case 2:
                    typeView.setText(getString(R.string.common_school_announce_default));
                    break;
                case 3:
                    typeView.setText(getString(R.string.common_classroom_announce));
                    //如果有关联的课程
                    if (announceDetail.lessonList != null && !announceDetail.lessonList.isEmpty()) {
                        foldButton.setVisibility(View.VISIBLE);//显示课程表打开收缩控件
                        // Reading forceRefresh here keeps the open or closed state of the lesson
                        // list across rebinds on resume.
                        courseListView.setVisibility(activity.forceRefresh ? View.VISIBLE : View.GONE);
                        // Both lesson cases build the adapter in mode 3, which shows each lesson's
                        // time range.
                        lessonAdapter = new LessonAdapter(getActivity(), announceDetail.lessonList, 3);
                        courseListView.setDivider(null);
                        courseListView.setAdapter(lessonAdapter);


                    }else{
                        foldButton.setVisibility(View.GONE);//隐藏课程表打开收缩控件
                        courseListView.setVisibility(View.GONE);

                    }
                    // Each click flips the shared flag, then swaps the button text and icon
                    // between open and fold-up and shows or hides the list; bounds come from the
                    // drawable's minimum size because setCompoundDrawables needs explicit bounds.
                    foldButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.forceRefresh = !activity.forceRefresh;
                            if (!activity.forceRefresh) {//不展开
                                foldButton.setText(getString(R.string.common_open));
                                Drawable drawable = getResources().getDrawable(R.drawable.open);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                foldButton.setCompoundDrawables(null, null, drawable, null);
                                courseListView.setVisibility(View.GONE);
                            }

                            else {//展开
                                foldButton.setText(getString(R.string.common_fold_up));
                                Drawable drawable1 = getResources().getDrawable(R.drawable.pack_up);
                                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                                foldButton.setCompoundDrawables(null, null, drawable1, null);
                                courseListView.setVisibility(View.VISIBLE);
                            }
                            // Reapplies mode 3, so rows keep their time ranges after each toggle.
                            lessonAdapter.setData(announceDetail.lessonList, 3);
                        }
                    });
                    break;
                case 4:
                    typeView.setText(getString(R.string.common_class_announce));
                    break;
                case 5:
                    typeView.setText(getString(R.string.common_grade_announce));
                    break;
                case 6:
                    typeView.setText(getString(R.string.common_course_announce));
                    if (announceDetail.lessonList != null && !announceDetail.lessonList.isEmpty()) {
                        foldButton.setVisibility(View.VISIBLE);//显示课程表打开收缩控件
                        courseListView.setVisibility(activity.forceRefresh ? View.VISIBLE : View.GONE);
                        lessonAdapter = new LessonAdapter(getActivity(), announceDetail.lessonList, 3);
                        courseListView.setDivider(null);
                        courseListView.setAdapter(lessonAdapter);
                    }else{
                        foldButton.setVisibility(View.GONE);//隐藏课程表打开收缩控件
                        courseListView.setVisibility(View.GONE);
                    }
                    foldButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.forceRefresh = !activity.forceRefresh;
                            if (!activity.forceRefresh) { //不展开
                                foldButton.setText(getString(R.string.common_open));
                                Drawable drawable = getResources().getDrawable(R.drawable.open);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                foldButton.setCompoundDrawables(null, null, drawable, null);
                                courseListView.setVisibility(View.GONE);
                            } else { //展开
                                foldButton.setText(getString(R.string.common_fold_up));
                                Drawable drawable1 = getResources().getDrawable(R.drawable.pack_up);
                                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                                foldButton.setCompoundDrawables(null, null, drawable1, null);
                                courseListView.setVisibility(View.VISIBLE);
                            }
                            // Switches the adapter to mode 6 on toggle, after which the lesson
                            // rows hide their time column.
                            lessonAdapter.setData(announceDetail.lessonList, 6);
                        }
                    });
                    break;
                default:
                    break;
            }

            WebSettings settings = webView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Android 5.0 and later mixed content is blocked by default; compatibility mode
                // lets the page load some insecure subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setJavaScriptEnabled(true);
            // JavaScript must be enabled and the interface registered under "imageListener", the
            // exact name the injected script calls; a new interface with an empty URL list is
            // registered on every bind.
            webView.addJavascriptInterface(new ImageJsInterface(getContext()),"imageListener");
            // Colour 0 is fully transparent, so the screen background shows through the page.
            webView.setBackgroundColor(0);// 透明实现背景色与当前界面一致
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
            try {
                // A null base URL loads the built HTML as standalone content; any throwable from
                // building, loading or formatting the start time shows an error toast and closes
                // the host activity, unless the fragment is already detached.
                webView.loadDataWithBaseURL(null, buildHtml(announceDetail), "text/html", "utf-8", null);
                webView.setVisibility(View.VISIBLE);
                timeView.setText(DateUtils.format(announceDetail.start, "yyyy年MM月dd日 HH:mm"));
            } catch (Throwable e) {
                e.printStackTrace();
                if(getActivity() == null){
                    return;
                }
                ToastUtils.makeText(getActivity(), getString(R.string.announcement_open_data_illegal), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }


            webView.setWebViewClient(new WebViewClient() {


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Runs once the page has finished loading so every img element exists when the
                    // script looks them up.
                    injectImageListener();

                }
            });
        }

    }

    private void injectImageListener(){
        // The script reports each image's src in document order to readImageUrl, building the
        // preview list, and makes a tap on any image call openImage with its src; both calls go
        // through the interface named imageListener.
        String js = "javascript:(function(){"+
                "var objects = document.getElementsByTagName(\"img\"); "+
                "for(var i=0;i<objects.length;i++)  "+
                "{"+
                "window.imageListener.readImageUrl(objects[i].src); "+
                "  objects[i].onclick=function() "+
                "  {   "+
                "window.imageListener.openImage(this.src);  "+
                "  }"+
                "  }"+
                "})()";

        // Loading a javascript: URL runs the script in the current page without navigating away.
        webView.loadUrl(js);
    }


    /**
     *  拼成一段html
     */
    private String buildHtml(AfficheDetail detail) {
        // Content may be null or empty; null becomes an empty body below, so the template still
        // renders.
        String content = detail.content;
        // The template caps images at 280x210 CSS pixels and centres them, wraps the body in one
        // paragraph with fixed text styling, and disables zoom through the viewport.
        String htmlStart = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"></head><body width=320px><style>img{max-width:280px !important;max-height:210px !important;display: block;margin: 0 auto;}</style><p style=\"word-wrap:break-word;color:#5a5a5a;font-family:Arial;font-size:15px\">";
        String htmlEnd = " </p></body></html>";
        // Splits the joined text "imgsrc" into "img src" so those tags parse as img elements with
        // a src attribute.
        String body = !TextUtils.isEmpty(content) && content.contains("imgsrc") ? content.replace("imgsrc", "img src") : content;
        // Strips quoted style attributes followed by a space, so the template's styling applies;
        // e.g. <p style="color:red" class="a"> becomes <p class="a">, while a style directly
        // before > is kept.
        body = body == null ? "" : body.replaceAll("style\\s*=\\s*('[^']*'|\"[^\"]*\") ","");
        return htmlStart + body + htmlEnd;
    }

    static class ImageJsInterface{
        private Context context;
        /**
         * Filled in document order by readImageUrl and never cleared during this interface's life;
         * openImage passes it whole.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();
        private ImageJsInterface(Context context){
            this.context = context;
        }
        @JavascriptInterface
        public void readImageUrl(String src){
            Debugger.d("AnnounceDetailFragment","readImageUrl, url is "+ src);
            imageUrls.add(src);
        }

        @JavascriptInterface
        public void openImage(String imageUrl){
            Debugger.d("AnnounceDetailFragment","openImage, url is "+ imageUrl);
            Intent intent = new Intent(context, PreviewMessageImagesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CUR_IMAGES",imageUrl);
            bundle.putStringArrayList("KEY_IMAGES",imageUrls);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
        }
    }


    /**
     * Adapts lesson rows for the header list; displayMode 3 shows a time range per row, and any
     * other mode hides it.
     */
    private class LessonAdapter extends BaseAdapter {

        private List<AfficheLesson> lessons;
        private LayoutInflater inflater;
        private int displayMode;

        public void setData(List<AfficheLesson> list, int displayMode) {
            this.displayMode = displayMode;
            this.lessons = list;
            this.notifyDataSetChanged();
        }

        public LessonAdapter(Context context, List<AfficheLesson> list, int displayMode) {
            this.lessons = list;
            this.displayMode = displayMode;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return lessons == null ? 0 : lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows via a tagged holder, so findViewById runs only when a row is
            // first inflated.
            LessonViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new LessonViewHolder();
                convertView = inflater.inflate(R.layout.item_notice_get_lessons, null);

                viewHolder.courseNameView = (TextView) convertView.findViewById(R.id.tv_course_name);

                viewHolder.teacherNameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);

                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LessonViewHolder) convertView.getTag();
            }
            viewHolder.courseNameView.setText(lessons.get(position).lessonName);

            // Only a null teacher name hides the field; an empty string still shows an empty
            // field.
            if (lessons.get(position).teacherName == null) {
                viewHolder.teacherNameView.setVisibility(View.GONE);
            } else {
                viewHolder.teacherNameView.setVisibility(View.VISIBLE);
                viewHolder.teacherNameView.setText(lessons.get(position).teacherName);
            }

            if (displayMode == 3) {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                // Formats the start as month, day and time and the end as time only, e.g.
                // 03月05日09:00~10:30.
                viewHolder.timeView.setText(DateUtils.format(Long.valueOf(lessons.get(position).start), "MM月dd日HH:mm") + "~" + DateUtils.format(Long.valueOf(lessons.get(position).end), "HH:mm"));
            } else {
                viewHolder.timeView.setVisibility(View.GONE);
            }


            return convertView;
        }

        private class LessonViewHolder {
            TextView courseNameView;
            TextView teacherNameView;
            TextView timeView;

        }

    }
}
