/*
 * Shows one announcement held by the host AfficheDetailActivity as a list of attachments whose
 * header carries the title, type label, time, an HTML body in a WebView and, for two announcement
 * types, a foldable lesson list. onAttach keeps the host, initViews builds the header and caches
 * the announcement, and each onResume runs updateView, which re-sorts the attachments, rebuilds
 * the adapters and reloads the body. The body is wrapped into a fixed page by buildHtml, and after
 * each page load a script registers every image with ImageJsInterface so a tapped image opens a
 * preview with the whole image list. Link taps never navigate inside the WebView; they open
 * elsewhere, with login parameters added for the app's own host. The fold state lives in the
 * activity's detailLoaded flag, so it carries over between resumes.
 */
package com.fenvilin.letalk.ui.fragment.affiche;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.affiche.AfficheAccessory;
import com.fenvilin.letalk.http.entity.affiche.AfficheDetail;
import com.fenvilin.letalk.http.entity.affiche.AfficheLesson;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.activity.affiche.AfficheDetailActivity;
import com.fenvilin.letalk.ui.adapter.AfficheAttachmentAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.player.strongclasslib.utils.ViewUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公告 详情
 */

public class AfficheDetailFragment extends BaseFragment {

    private View rootView;
    private TextView typeView;
    private TextView headerTitleView;
    private TextView timeView;
    private WebView contentWebView;
    private ListView attachListView;
    private ListView courseListView;
    /**
     * Created in updateView for types 3 and 6 only, and reused by the fold toggle's click handler.
     */
    private LessonAdapter lessonAdapter;
    private TextView toggleView;
    /**
     * Host set in onAttach only when it is an AfficheDetailActivity; initViews and updateView
     * dereference it, so the fragment needs that host.
     */
    private AfficheDetailActivity activity;
    /**
     * Cached once in initViews from the host; the scroll listener and most of updateView read this
     * copy rather than asking the activity again.
     */
    private AfficheDetail detail;
    private LeTalkEmptyView emptyView;
    private View divider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof AfficheDetailActivity) {
            activity = (AfficheDetailActivity) context;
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
        // The flag is only acted on when present and false; a missing key or true leaves the
        // normal view, which onResume then fills.
        if (bundle != null && bundle.containsKey("KEY_GET_ANNNOUNCE_DETAIL_RESULT") && !bundle.getBoolean("KEY_GET_ANNNOUNCE_DETAIL_RESULT")) {
            updateTitle("");
            attachListView.setVisibility(View.GONE);
            // The empty view replaces the attachment list, so the announcement-expired message is
            // all that shows.
            emptyView.show(R.drawable.ic_empty_content, R.string.announcement_over_time);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateView runs on every resume, so sorting, adapters, listeners and the WebView content
        // are all rebuilt each time the screen returns.
        if (isAdded()) {
            updateView();
        }
    }

    private void updateTitle(String aer) {
        setTitle(aer);
    }

    private void initViews() {
        emptyView = (LeTalkEmptyView) rootView.findViewById(R.id.empty_view);
        attachListView = (ListView) rootView.findViewById(R.id.lv_attach);

        // The header is inflated without a parent and added to the attachment list, so title, body
        // and lessons scroll together with the attachments.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_annunciate_detail_head, null);

        headerTitleView = (TextView) headView.findViewById(R.id.tv_title);
        timeView = (TextView) headView.findViewById(R.id.tv_time);
        typeView = (TextView) headView.findViewById(R.id.tv_announce_type);
        contentWebView = (WebView) headView.findViewById(R.id.wv_view);
        courseListView = (ListView) headView.findViewById(R.id.courseList);
        toggleView = (TextView) headView.findViewById(R.id.tv_is_open);
        divider = headView.findViewById(R.id.view01);
        detail = activity.getDetail();
        // Added here, before updateView sets the adapter; older ListView versions reject a header
        // added after an adapter.
        attachListView.addHeaderView(headView);

        attachListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll callbacks can arrive after detach or before an announcement exists; both
                // cases skip the title update.
                if (getActivity() == null || detail == null) {
                    return;
                }
                Rect rect = new Rect();
                headerTitleView.getGlobalVisibleRect(rect);
                // Threshold is the status bar height plus the converted 70 minus the converted 14,
                // a fixed line in screen coordinates; for example a threshold of 240 with the
                // title's top at 200 gives 40, which is above zero, so the toolbar shows the
                // title.
                int threshold = ViewUtils.getStatusBarHeight(getActivity()) + ImageUtils.dipToPx(getActivity(), 70.0F) - ImageUtils.dipToPx(getActivity(), 14.0F);
                //滚动时根据标题位置显示或者隐藏标题
                if (threshold - rect.top > 0) {
                    updateTitle(detail.title);
                } else {
                    updateTitle("");
                }
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void updateView() {
        // Nothing is drawn until the host has an announcement; the next resume tries again.
        if (activity.getDetail() == null) {
            return;
        }

        if (activity.getDetail().accessoryList != null) {

            // Collections.sort is stable, so only the relative order between file type 5 and other
            // types changes.
            Collections.sort(activity.getDetail().accessoryList, new Comparator() {

                @Override
                public int compare(Object first, Object second) {
                    return compareAccessories((AfficheAccessory) first, (AfficheAccessory) second);
                }

                private int compareAccessories(AfficheAccessory first, AfficheAccessory second) {
                    int firstType = StringUtils.getFileType(first.fileType);
                    int secondType = StringUtils.getFileType(second.fileType);
                    // Equal types, or two types that are both not 5, compare as equal and keep
                    // their order; e.g. types 1 and 3 give 0.
                    if ((firstType == secondType) || (secondType != 5 && firstType != 5))
                        return 0;
                    // Only a pair with exactly one type 5 reaches here: second being 5 gives -1
                    // and first being 5 gives 1, so type 5 entries move to the end of the list.
                    return secondType == 5 ? -1 : 1;
                }
            });
        }

        // The divider under the header only appears when at least one attachment follows it.
        if (activity.getDetail().accessoryList != null && !activity.getDetail().accessoryList.isEmpty()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        if (activity.announceType == 102) {
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        // A new adapter on each resume, given the full announcement rather than just the sorted
        // list.
        AfficheAttachmentAdapter attachmentAdapter = new AfficheAttachmentAdapter(activity);
        attachListView.setAdapter(attachmentAdapter);
        attachmentAdapter.setDetail(activity.getDetail());

        headerTitleView.setText(detail.title);
        // detail.type picks the label text; types 3 and 6 also set up the lesson list and its fold
        // toggle, and any other type leaves the label unchanged.
        switch (detail.type) {
            case 2:
                typeView.setText(getString(R.string.common_school_announce_default));
                break;
            case 1:
                typeView.setText(getString(R.string.common_platform_announce));
                break;
            case 4:
                typeView.setText(getString(R.string.common_class_announce));
                break;
            case 6:
                typeView.setText(getString(R.string.common_course_announce));
                //进来后设置是收起状态
                if (detail.lessonList != null && !detail.lessonList.isEmpty()) {
                    toggleView.setVisibility(View.VISIBLE);
                    // Visibility comes from the host's detailLoaded flag, so a fold state chosen
                    // earlier survives a resume.
                    courseListView.setVisibility(activity.detailLoaded ? View.VISIBLE : View.GONE);
                    // The adapter starts in mode 3, in which rows show lesson times.
                    lessonAdapter = new LessonAdapter(getActivity(), detail.lessonList, 3);
                    courseListView.setDivider(null);
                    courseListView.setAdapter(lessonAdapter);
                } else {
                    toggleView.setVisibility(View.GONE);
                    courseListView.setVisibility(View.GONE);
                }

                // The listener is set even when the toggle is hidden for an empty lesson list,
                // where it cannot be clicked.
                toggleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The flag on the host is flipped first and then decides text, icon and
                        // visibility together, keeping the three in step.
                        activity.detailLoaded = !activity.detailLoaded;

                        if (!activity.detailLoaded) {
                            toggleView.setText(getString(R.string.common_open));
                            //设置open图标
                            Drawable drawable = getResources().getDrawable(R.drawable.open);
                            // setCompoundDrawables draws nothing without bounds, so the icon is
                            // sized to its own minimum dimensions first.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            toggleView.setCompoundDrawables(null, null, drawable, null);
                            courseListView.setVisibility(View.GONE);
                        } else {
                            toggleView.setText(getString(R.string.common_fold_up));
                            //设置收起图标
                            Drawable drawable = getResources().getDrawable(R.drawable.pack_up);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            toggleView.setCompoundDrawables(null, null, drawable, null);
                            courseListView.setVisibility(View.VISIBLE);
                        }
                        // Mode 6 is passed here, so after the first toggle the adapter hides
                        // lesson times for this type.
                        lessonAdapter.updateLessons(detail.lessonList, 6);
                    }
                });
                break;
            case 5:
                typeView.setText(getString(R.string.common_grade_announce));

                break;

            case 3:
                typeView.setText(getString(R.string.common_classroom_announce));
                if (detail.lessonList != null && !detail.lessonList.isEmpty()) {
                    toggleView.setVisibility(View.VISIBLE);
                    // Same fold setup as type 6, but the click handler below keeps the adapter in
                    // mode 3, so lesson times stay visible.
                    courseListView.setVisibility(activity.detailLoaded ? View.VISIBLE : View.GONE);
                    lessonAdapter = new LessonAdapter(getActivity(), detail.lessonList, 3);
                    courseListView.setDivider(null);
                    courseListView.setAdapter(lessonAdapter);
                } else {
                    toggleView.setVisibility(View.GONE);
                    courseListView.setVisibility(View.GONE);
                }

                toggleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        activity.detailLoaded = !activity.detailLoaded;

                        if (!activity.detailLoaded) {
                            toggleView.setText(getString(R.string.common_open));
                            //设置open图标
                            Drawable drawable = getResources().getDrawable(R.drawable.open);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            toggleView.setCompoundDrawables(null, null, drawable, null);
                            courseListView.setVisibility(View.GONE);
                        } else {
                            toggleView.setText(getString(R.string.common_fold_up));
                            //设置收起图标
                            Drawable drawable = getResources().getDrawable(R.drawable.pack_up);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            toggleView.setCompoundDrawables(null, null, drawable, null);
                            courseListView.setVisibility(View.VISIBLE);
                        }
                        lessonAdapter.updateLessons(detail.lessonList, 3);
                    }
                });
                break;
            default:
                break;
        }


        WebSettings webSettings = contentWebView.getSettings();

        //5.0以上加载http和https混合资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //Android 5.0
            // On Android 5.0 and later a page may otherwise refuse http resources inside https
            // content; compatibility mode lets such images load.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String buildHtml = buildHtml(detail.content);
        if (buildHtml.startsWith("file://")) {
            webSettings.setJavaScriptEnabled(false);
        } else {
            webSettings.setJavaScriptEnabled(true);
        }

        // The script injected after each page load calls window.imageListener, so this name has to
        // match the one used in injectImageScript.
        contentWebView.addJavascriptInterface(new ImageJsInterface(getContext()), "imageListener");
        // Transparent so the header's own background shows behind the announcement text.
        contentWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        contentWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        try {

            String content = detail.content;
            // Finds any paired tag or self-closing tag; content with one is treated as HTML and
            // left as is.
            Pattern pattern = Pattern.compile("<(.*)>.*<\\/(.*)>|<(.*) />");
            boolean labeled = pattern.matcher(content).find();
            // 纯文本按照换行替换为段落
            if (content.contains("\n") && !labeled) {
                // For plain text, spaces become non-breaking and each line becomes its own
                // paragraph; e.g. "a b\nc" becomes "a&nbsp;b\n</p>\n<p>\n\tc" before the opening
                // paragraph and closing tag are added around it.
                content = StringUtils.concat("<p>\n\t", content.replaceAll(" ", "&nbsp;").replaceAll("\n", "\n</p>\n<p>\n\t"), "\n</p>");
            }

            buildHtml = buildHtml(content);
            // A null base URL means relative links in the body have nothing to resolve against;
            // only absolute image and link URLs work.
            contentWebView.loadDataWithBaseURL(null, buildHtml, "text/html", "utf-8", null);
            contentWebView.setVisibility(View.VISIBLE);
            timeView.setText(DateHelper.formatTimestamp(detail.start, "yyyy年MM月dd日 HH:mm"));
        } catch (Throwable e) {
            e.printStackTrace();
            if (getActivity() == null) {
                return;
            }
            ToastUtils.makeText(getActivity(), getString(R.string.announcement_open_data_illegal), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debugger.d("AfficheDetailFragment","onPageStarted url");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Images only exist in the DOM once the page has finished, so the image script is
                // injected here rather than before loading.
                injectImageScript();
                Debugger.d("AfficheDetailFragment","onPageFinished url");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean shouldOverrideUrlLoading;

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    String url = request.getUrl().toString();
                    Debugger.d("AfficheDetailFragment", "shouldOverrideUrlLoading url:" + url);

                    // Every non-empty URL is taken over and the method returns true, so the
                    // WebView itself never leaves the announcement page.
                    if (!TextUtils.isEmpty(url)) {
                        // Adds login parameters only for the app's own host; other URLs pass
                        // through unchanged.
                        url = buildAuthUrl(url);
                        if (!TextUtils.isEmpty(url)) {
                            ChatUiHelper.openWebLink(getActivity(), url);
                        }
                        shouldOverrideUrlLoading = true;
                    } else {
                        shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, request);
                    }
                }else {
                    shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, request);
                }
                return shouldOverrideUrlLoading;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean shouldOverrideUrlLoading;
                Debugger.d("AfficheDetailFragment", "shouldOverrideUrlLoading11 url:" + url);
                if (!TextUtils.isEmpty(url)) {
                    url = buildAuthUrl(url);
                    if (!TextUtils.isEmpty(url)) {
                        ChatUiHelper.openWebLink(getActivity(), url);
                    }
                    shouldOverrideUrlLoading = true;
                } else {
                    shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
                }
                return shouldOverrideUrlLoading;
            }
        });
    }

    private class LessonAdapter extends BaseAdapter {
        /**
         * May be null; getCount then reports zero rows.
         */
        private List<AfficheLesson> lessons;
        private LayoutInflater mInflater;
        /**
         * Mode 3 shows the start-to-end time row; any other value hides it.
         */
        private int type;

        public LessonAdapter(Context context, List<AfficheLesson> list, int type) {
            this.lessons = list;
            this.type = type;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps list and mode together and refreshes, so already visible rows are rebound with the
         * new mode.
         */
        public void updateLessons(List<AfficheLesson> value, int type) {
            this.type = type;
            this.lessons = value;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lessons == null ? 0 : lessons.size();
        }

        @Override
        public Object getItem(int i) {
            return lessons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Standard holder reuse: views are looked up once per inflated row and recycled rows
            // take their holder from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_notice_get_lessons, null);

                holder.courseNameView = (TextView) view.findViewById(R.id.tv_course_name);
                holder.teacherNameView = (TextView) view.findViewById(R.id.tv_teacher_name);
                holder.lessonTimeView = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.courseNameView.setText(lessons.get(i).lessonName);

            // Only null hides the teacher line; an empty name still shows an empty visible line.
            if (lessons.get(i).teacherName == null) {
                holder.teacherNameView.setVisibility(View.GONE);
            } else {
                holder.teacherNameView.setVisibility(View.VISIBLE);
                holder.teacherNameView.setText(lessons.get(i).teacherName);
            }
            if (type == 3) {
                holder.lessonTimeView.setVisibility(View.VISIBLE);
                // The range shows month, day and start time, then only the end time, e.g. start
                // 09:00 and end 09:45 on 3 May give 05月03日09:00~09:45.
                holder.lessonTimeView.setText(DateHelper.formatTimestamp(lessons.get(i).start, "MM月dd日HH:mm") + "~" + DateHelper.formatTimestamp(lessons.get(i).end, "HH:mm"));
            } else {
                holder.lessonTimeView.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            TextView courseNameView;
            TextView teacherNameView;
            TextView lessonTimeView;
        }
    }

    static class ImageJsInterface {

        private Context context;
        /**
         * Filled by the injected script in document order; a new interface per updateView means
         * each load starts with an empty list.
         */
        private ArrayList<String> imageUrls = new ArrayList<String>();

        private ImageJsInterface(Context context) {
            this.context=context;
        }

        @JavascriptInterface
        public void readImageUrl(String imageUrl) {

            Debugger.d("AfficheDetailFragment", "readImageUrl, url is " + imageUrl);

            imageUrls.add(imageUrl);
        }

        @JavascriptInterface
        public void openImage(String img) {
            Debugger.d("AfficheDetailFragment", "openImage, url is " + img);

            // The preview gets the tapped image's URL plus the full collected list so it can page
            // through all images.
            Intent intent = new Intent(context, PreviewMessageImagesActivity.class);
            Bundle bundle = new Bundle();
            //传递图片链接过去
            bundle.putString("KEY_CUR_IMAGES", img);
            bundle.putStringArrayList("KEY_IMAGES", imageUrls);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
        }
    }

    private void injectImageScript() {
        // Loops over all img elements, reporting each src to readImageUrl and making a click on it
        // call openImage with that src.
        String jsCode = "javascript:(function(){var objects = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objects.length;i++) " +
                " {window.imageListener.readImageUrl(objects[i].src); " +
                "  objects[i].onclick=function() " +
                "  {   window.imageListener.openImage(this.src);   " +
                " } " +
                " }" +
                "})()";
        contentWebView.loadUrl(jsCode);
    }

    /***
     * 在应用自己服务器的url后面拼接ticket和timestamp，其他url原样返回
     *
     * @param url
     * @return
     */
    private String buildAuthUrl(String url) {
        // ServerConfig decides which hosts count as the app's own; only those get login
        // parameters.
        if (!ServerConfig.isAppHost(url)) {
            return url;
        }

        ContactUser loginUser = IMLoginManager.getInstance().getLoginInfo();

        // Counts as a parent only when a login user and current role exist and the role id is 102.
        boolean isParent = loginUser != null && loginUser.getCurRole() != null && loginUser.getCurRole().roleId == 102L;
        //获取家长孩子id
        LoginPrefs prefs = LoginPrefs.getInstance();
        long parentSwitchedId = prefs.getSelectChildId();

        //拼接链接
        Map<String, String> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        // Current time in milliseconds, so each opened link carries a fresh value.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The selected child is only sent for a parent with a child id above zero; e.g. a parent
        // with child 8 gets ticket, timestamp and studentId=8, anyone else just ticket and
        // timestamp.
        if (parentSwitchedId > 0 && isParent) {
            params.put("studentId", String.valueOf(parentSwitchedId));
        }

        url = StringUtils.appendParams(url, params);
        return url;
    }

    private String buildHtml(String announcementContent) {
        if (!TextUtils.isEmpty(announcementContent)&&announcementContent.contains("imgsrc")){
            // Repairs image tags written without a space, so "<imgsrc=" becomes "<img src=" and
            // the browser sees an img element.
            announcementContent = announcementContent.replace("imgsrc","img src");
        }
        if (announcementContent != null) {
            // Drops inline style attributes that are followed by a space, e.g. '<p
            // style="color:red" >' becomes '<p >', so the page's own font and color rules apply; a
            // style right before the closing bracket stays.
            announcementContent = announcementContent.replaceAll("style\\s*=\\s*('[^']*'|\"[^\"]*\") ","");
        }

        // Fixed wrapper: a viewport with zoom disabled, images capped at 280 by 210 pixels and
        // centred, and the content placed inside one styled paragraph.
        String html = "<!DOCTYPE html>" +
                "<html lang=\"zh-CN\">" +
                "<head>" +
                "<meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">" +
                "</head>" +
                "<body width=320px>" +
                "<style>img{max-width:280px !important;max-height:210px !important;display: block;margin: 0 auto;}</style><p style=\"word-wrap:break-word;color:#5a5a5a;font-family:Arial;font-size:15px\">" +
                announcementContent + " " +
                "</p></body></html>";
        return html;
    }

}
