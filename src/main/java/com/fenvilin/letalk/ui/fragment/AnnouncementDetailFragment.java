/*
 * Shows one announcement taken from the hosting AnnouncementDetailActivity: a header with a typed
 * title, publish time, HTML body in a WebView and an optional collapsible lesson list, followed by
 * a list of attachments. onAttach keeps the activity, onViewCreated builds the views, the popup
 * menu and the ViewModel, and onResume (re)binds the data each time the fragment returns to the
 * foreground. The popup menu marks or unmarks, shares or deletes the announcement; mark and delete
 * go through AnnouncementViewModel with the single current id, and signObserver and deleteObserver
 * update the screen or close the activity when their responses arrive. While the popup is open the
 * window is dimmed, and every dismissal path restores full opacity.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.b.a.i;
import com.fenvilin.letalk.DB.manager.DBManager;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.config.ApiConstants;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.AfficheAccessory;
import com.fenvilin.letalk.http.entity.AfficheDetail;
import com.fenvilin.letalk.http.entity.AfficheLesson;
import com.fenvilin.letalk.http.entity.NoticeEntity;
import com.fenvilin.letalk.http.response.AfficheClearResponse;
import com.fenvilin.letalk.http.response.AfficheTypeResponse;
import com.fenvilin.letalk.imservice.entity.MessageEntity;
import com.fenvilin.letalk.ui.activity.AnnouncementDetailActivity;
import com.fenvilin.letalk.ui.activity.DownloadAttachmentActivity;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.activity.ShareActivity;
import com.fenvilin.letalk.ui.viewmodel.AnnouncementViewModel;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.DateUtil;
import com.fenvilin.letalk.utils.FileSizeUtils;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.libs.AlertDialog;
import com.fenvilin.libs.DialogAnimation;
import com.fenvilin.libs.util.DensityUtils;

import filename.util.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告详情界面
 */


public class AnnouncementDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Holds the inflated fragment layout; initViews looks up the attachment list and empty view
     * inside it, while the other header widgets come from the separately inflated headView.
     */
    private View rootView;

    /**
     * Assigned in initViews from activity.getAffiche(). It is null until then, so anything reading
     * it (observers, menu clicks, adapters) must run after onViewCreated.
     */
    private AfficheDetail affiche;
    private ListView attachList;
    /**
     * Set only in onAttach, and only when the host is an AnnouncementDetailActivity; initViews and
     * bindData dereference it, so hosting this fragment elsewhere leaves it null.
     */
    private AnnouncementDetailActivity activity;
    private ListView lessonList;
    private TextView titleView;
    private TextView timeView;
    private TextView expandView;
    private View dividerView;

    private View headView;
    private EmptyView emptyView;

    private LessonAdapter lessonAdapter;

    private WebView webView;


    private PopupWindow menuPopup;
    private TextView signView;
    private TextView shareView;
    private TextView deleteView;

    /**
     * Written with 12289, 12292 or 12293 by the menu actions, but resetMenuType is the only reader
     * and it changes nothing.
     */
    private int menuType;
    /**
     * Reused for every request: each menu action clears it and puts in only affiche.id before
     * calling the ViewModel.
     */
    private List<String> selectedIds = new ArrayList<>();

    private AnnouncementViewModel viewModel;

    private AlertDialog dialog;
    /**
     * Handles the mark/unmark result. On success it swaps the title icon and the menu label
     * according to the state before the change, then flips affiche.marked. For example, with
     * marked false a successful reply shows sign_yes, relabels the item "取消标记" and sets marked to
     * true. On failure it shows the server message and leaves the state as it was.
     */
    private Observer<AfficheTypeResponse> signObserver = new Observer<AfficheTypeResponse>() {
        @Override
        public void onChanged(@Nullable AfficheTypeResponse response) {
            // Replies can arrive after the user has left; touching views or resources of a
            // detached fragment would fail, so the reply is dropped.
            if (!isFragmentAlive()) {
                return;
            }
            if (response.success) {
                if (!affiche.marked) {
                    Drawable drawable = getResources().getDrawable(R.drawable.sign_yes);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setPadding(5, 0, 0, 0);
                    titleView.setCompoundDrawables(drawable, null, null, null);
                    titleView.setCompoundDrawablePadding(12);
                    signView.setText("取消标记");
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.sign_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setPadding(5, 0, 0, 0);
                    titleView.setCompoundDrawables(drawable, null, null, null);
                    titleView.setCompoundDrawablePadding(12);
                    signView.setText("标记");
                }
                affiche.marked = !affiche.marked;
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Handles the delete result. On success the host activity returns RESULT_OK to its caller and
     * closes, so the caller can refresh its list; on failure the server message is toasted and the
     * screen stays open.
     */
    private Observer<AfficheClearResponse> deleteObserver = new Observer<AfficheClearResponse>() {
        @Override
        public void onChanged(@Nullable AfficheClearResponse response) {
            if (!isFragmentAlive()) {
                return;
            }
            if (response.success) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();

            }
        }
    };

    /**
     * activity 与fragment通信
     */
    @Override
    public void onAttach(Context activity) {
        // The parameter is named activity but is any Context; the field is only filled when the
        // cast is valid.
        super.onAttach(activity);
        if (activity instanceof AnnouncementDetailActivity) {
            this.activity = (AnnouncementDetailActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * menu.clear() drops any items added by the activity or other fragments before the
     * announcement menu is inflated, so only its items appear.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_sys_announcement, menu);
    }

    /**
     * Only inflates the layout; all lookups and binding wait for onViewCreated and onResume
     * because they need the host activity's announcement.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_annunciate_detail, container, false);

        return rootView;
    }

    /**
     * Builds the popup once per view creation. It has to run before the first bindData, because
     * refreshSignState writes to signView, which exists only after this method has run.
     */
    private void initPopupMenu() {
        View menu = View.inflate(this.getActivity(), R.layout.sys_notice_menu_dialog, null);
        ImageView arrow = (ImageView) menu.findViewById(R.id.arrow_up);
        // The arrow image is tinted with white in MULTIPLY mode, and a 16dp right margin lines it
        // up under the toolbar action.
        arrow.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), PorterDuff.Mode.MULTIPLY));
        ((FrameLayout.LayoutParams) arrow.getLayoutParams()).setMargins(0, 0, DensityUtils.dp2px(getActivity(), 16.0F), 0);
        // Any touch on the popup content closes the popup and restores window opacity. Returning
        // false lets the touch still reach the buttons, so a tap both dismisses and triggers the
        // item.
        menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The isFinishing/isDestroyed guard keeps getActivity().getWindow() from being
                // used on a dying activity; isDestroyed exists only from API 17, so older devices
                // skip that part.
                if (isAdded() && !AnnouncementDetailFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !AnnouncementDetailFragment.this.getActivity().isDestroyed()) && (menuPopup != null && menuPopup.isShowing())) {
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp4 = getActivity().getWindow().getAttributes();
                    lp4.alpha = 1.0F;
                    getActivity().getWindow().setAttributes(lp4);
                }

                return false;
            }
        });

        signView = (TextView) menu.findViewById(R.id.tv_sign);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp2 = getActivity().getWindow().getAttributes();
                    lp2.alpha = 1.0F;
                    getActivity().getWindow().setAttributes(lp2);
                }

                // The request type is chosen from the label text, not from affiche.marked: the
                // label "取消标记" sends type 0 (unmark) and any other label sends type 1 (mark).
                // refreshSignState and signObserver keep the label matching the marked state.
                menuType = 12289;
                resetMenuType();
                selectedIds.clear();
                selectedIds.add(affiche.id);
                if (AnnouncementDetailFragment.this.signView.getText().toString().equals("取消标记")) {
                    markAnnouncements(selectedIds, 0);
                } else {
                    markAnnouncements(selectedIds, 1);
                }
            }
        });

        shareView = (TextView) menu.findViewById(R.id.tv_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                    lp1.alpha = 1.0F;
                    getActivity().getWindow().setAttributes(lp1);
                }

                // Sharing has no server round trip; share() builds the message and opens the share
                // screen directly.
                menuType = 12292;
                resetMenuType();
                share();
            }
        });
        deleteView = (TextView) menu.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    WindowManager.LayoutParams lp6 = getActivity().getWindow().getAttributes();
                    lp6.alpha = 1.0F;
                    getActivity().getWindow().setAttributes(lp6);
                }

                menuType = 12293;
                resetMenuType();
                // Deleting asks for confirmation first; only the second button sends the request,
                // and cancelling just closes the dialog with nothing changed.
                dialog = new AlertDialog(getActivity(), R.style.LeTalk_Dialog);
                dialog.withTitleColor(R.color.color_ff333333)
                        .withDividerColor("#11000000")
                        .withMessage("您确认删除所选公告吗？")
                        .withTitle((CharSequence) null)
                        .withMessageColor(R.color.color_ff5a5a5a)
                        .withDialogColor("#FFFFFF")
                        .withCancelable(true)
                        .withDuration(700)
                        .withEffect(DialogAnimation.Fadein)
                        .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                        .withButton2Text((CharSequence) getString(R.string.tt_ok))
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        })
                        .setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The id list is rebuilt at confirmation time rather than when the
                                // menu was tapped, so it always holds the current affiche.id.
                                dialog.dismiss();
                                selectedIds.clear();
                                selectedIds.add(affiche.id);
                                deleteAnnouncements(selectedIds);
                            }
                        }).show();
            }
        });

        // The popup starts in the same menu type as a mark action; resetMenuType leaves the items
        // unchanged either way.
        menuType = 12289;
        resetMenuType();
        // Focusable and outside-touchable together let a touch outside the window reach the
        // interceptor below and close the popup. A background drawable is set because PopupWindow
        // needs one for outside-touch dismissal to work on older platform versions.
        menuPopup = new PopupWindow(menu, -2, -2, true);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Every touch routed through the interceptor restores window opacity, but only an
        // ACTION_OUTSIDE event dismisses and consumes it; touches inside return false and go on to
        // the content.
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAdded() && !AnnouncementDetailFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17
                        || !AnnouncementDetailFragment.this.getActivity().isDestroyed())) {
                    WindowManager.LayoutParams lp = AnnouncementDetailFragment.this.getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0F;
                    AnnouncementDetailFragment.this.getActivity().getWindow().setAttributes(lp);
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        menuPopup.dismiss();
                        return true;
                    }
                }

                return false;
            }
        });
        // A final guarantee that the dim from onOptionsItemSelected is undone however the popup
        // closes, including the back key.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp5 = AnnouncementDetailFragment.this.getActivity().getWindow().getAttributes();
                lp5.alpha = 1.0F;
                AnnouncementDetailFragment.this.getActivity().getWindow().setAttributes(lp5);
            }
        });
        menuPopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Right);
    }

    /**
     * Delete request for the given ids, sent only while the fragment is attached and the activity
     * alive. DBManager is initialised first if needed. The request goes out as
     * viewModel.fetchDetail with an "ids" entry, and deleteObserver, attached to getDetailData()
     * in onViewCreated, is the code here that reacts to an AfficheClearResponse.
     */
    private void deleteAnnouncements(List<String> ids) {
        if (isAdded() && !AnnouncementDetailFragment.this.getActivity().isFinishing()
                && (Build.VERSION.SDK_INT < 17 || !AnnouncementDetailFragment.this.getActivity().isDestroyed())) {
            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(this.getActivity());
            }
            Map<String, Object> params = new HashMap<>();
            params.put("ids", ids);
            viewModel.fetchDetail(params);
        }
    }

    /**
     * Mark request: "type" carries 1 to mark or 0 to unmark and "ids" the announcement ids. It is
     * passed to viewModel.fetchTypes, and signObserver reacts to the AfficheTypeResponse that
     * getTypeData() delivers.
     */
    private void markAnnouncements(List<String> ids, int type) {
        if (!AnnouncementDetailFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17
                || !AnnouncementDetailFragment.this.getActivity().isDestroyed())) {
            if (!DBManager.getInstance().isInitialized()) {
                DBManager.getInstance().init(this.getActivity());
            }

            Map<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("ids", ids);
            viewModel.fetchTypes(params);
        }
    }

    private void setupTitle() {
        setTitleText(getResources().getString(R.string.annunciate));
    }

    /**
     * The header views live in a separate layout that becomes the attachment ListView's header, so
     * title, body and lessons scroll together with the attachments.
     */
    private void initViews() {
        attachList = (ListView) this.rootView.findViewById(R.id.lv_attach);
        emptyView = (EmptyView) this.rootView.findViewById(R.id.emptyview);
        headView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_annunciate_detail_head, null);
        titleView = (TextView) this.headView.findViewById(R.id.tv_title);
        timeView = (TextView) this.headView.findViewById(R.id.tv_time);
        webView = (WebView) this.headView.findViewById(R.id.wv_view);
        lessonList = (ListView) this.headView.findViewById(R.id.courseList);
        expandView = (TextView) this.headView.findViewById(R.id.tv_is_open);
        dividerView = this.headView.findViewById(R.id.view01);
        // affiche and activity.getAffiche() are used side by side later (bindData reads both), so
        // the same announcement must still be returned by the activity when data is bound.
        affiche = activity.getAffiche();
        // The header is added once here; bindData replaces only the adapter on later resumes, so
        // the header is never duplicated.
        attachList.addHeaderView(this.headView);

    }

    /**
     * Called from every onResume, so each time the screen comes back the attachments are sorted
     * again, a new adapter is set and the body is reloaded into the WebView.
     */
    private void bindData() {
        if (activity.getAffiche().accessories != null) {
            // Moves image attachments (file category 5) after all others. For categories 1 and 5
            // the comparator returns -1 when the second is the image and 1 when the first is; any
            // two non-image categories compare as equal. Because Collections.sort is stable,
            // documents keep their server order and images keep theirs, e.g. [png, doc, pdf]
            // becomes [doc, pdf, png].
            Collections.sort(activity.getAffiche().accessories, new Comparator<AfficheAccessory>() {
                @Override
                public int compare(AfficheAccessory first, AfficheAccessory second) {
                    int type1 = FileUtils.getFileCategory(first.fileType);
                    int type2 = FileUtils.getFileCategory(second.fileType);
                    if (type1 != type2) {
                        return type2 == 5 ? -1 : (type1 == 5 ? 1 : 0);
                    } else {
                        return 0;
                    }
                }
            });
        }

        // The adapter gets the accessories list itself, sorted in place above, so its row order
        // matches the sort.
        AttachmentAdapter adapter = new AttachmentAdapter(this.activity.getAffiche().accessories);
        // The divider between header and attachments is shown only when there is at least one
        // attachment.
        if (this.activity.getAffiche().accessories != null && !this.activity.getAffiche().accessories.isEmpty()) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        attachList.setAdapter(adapter);
        attachList.setOnItemClickListener(this);
        // Announcement type picks the title prefix. Only types 3 and 6 carry a lesson list that
        // can be expanded; any other value leaves the title text as laid out in the header.
        switch (affiche.type) {
            case 1:
                titleView.setText("平台公告：" + affiche.title);
                break;
            case 2:
                titleView.setText("学校公告：" + affiche.title);
                break;
            case 3:
                titleView.setText("课堂公告：" + affiche.title);
                // With no lessons both the toggle and the list are hidden. Otherwise the list
                // starts collapsed and activity.detailShown is reset to false, so the toggle state
                // begins fresh on each bind.
                if (affiche.lessons == null || affiche.lessons.isEmpty()) {
                    expandView.setVisibility(View.GONE);
                    lessonList.setVisibility(View.GONE);
                } else {
                    expandView.setVisibility(View.VISIBLE);
                    lessonList.setVisibility(View.GONE);
                    activity.detailShown = false;
                    expandView.setText("展开");
                    Drawable drawable = getResources().getDrawable(R.drawable.open);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    expandView.setCompoundDrawables(null, null, drawable, null);
                    lessonAdapter = new LessonAdapter(getActivity(), affiche.lessons, 3);
                    lessonList.setDivider(null);
                    lessonList.setAdapter(lessonAdapter);
                }
                // Each click flips activity.detailShown and swaps text, arrow icon and list
                // visibility to match, then pushes the lessons back into the adapter with display
                // mode 3, which keeps the start~end time visible.
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.detailShown = !activity.detailShown;
                        if (!activity.detailShown) {
                            expandView.setText("展开");
                            Drawable drawable = getResources().getDrawable(R.drawable.open);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            expandView.setCompoundDrawables(null, null, drawable, null);
                            lessonList.setVisibility(View.GONE);
                        } else {
                            expandView.setText("收起");
                            Drawable drawable = getResources().getDrawable(R.drawable.colse);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            expandView.setCompoundDrawables(null, null, drawable, null);
                            lessonList.setVisibility(View.VISIBLE);
                        }
                        lessonAdapter.setData(affiche.lessons, 3);
                    }
                });
                break;
            case 4:
                titleView.setText("班级公告：" + affiche.title);
                break;
            case 5:
                titleView.setText("年级公告：" + affiche.title);
                break;
            case 6:
                // Set up like type 3, except the toggle later passes display mode 6 to setData, so
                // after the first expand or collapse the lesson rows hide their time line; before
                // that the adapter still uses mode 3.
                titleView.setText("课程公告：" + affiche.title);
                if (affiche.lessons == null || affiche.lessons.isEmpty()) {
                    expandView.setVisibility(View.GONE);
                    lessonList.setVisibility(View.GONE);
                } else {
                    expandView.setVisibility(View.VISIBLE);
                    lessonList.setVisibility(View.GONE);
                    activity.detailShown = false;
                    expandView.setText("展开");
                    Drawable drawable = getResources().getDrawable(R.drawable.open);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    expandView.setCompoundDrawables(null, null, drawable, null);
                    lessonAdapter = new LessonAdapter(getActivity(), affiche.lessons, 3);
                    lessonList.setDivider(null);
                    lessonList.setAdapter(lessonAdapter);
                }
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.detailShown = !activity.detailShown;
                        if (!activity.detailShown) {
                            expandView.setText("展开");
                            Drawable drawable = getResources().getDrawable(R.drawable.open);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            expandView.setCompoundDrawables(null, null, drawable, null);
                            lessonList.setVisibility(View.GONE);
                        } else {
                            expandView.setText("收起");
                            Drawable drawable = getResources().getDrawable(R.drawable.colse);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            expandView.setCompoundDrawables(null, null, drawable, null);
                            lessonList.setVisibility(View.VISIBLE);
                        }
                        lessonAdapter.setData(affiche.lessons, 6);
                    }
                });
                break;
            default:
                break;
        }

        // Puts the mark icon on the title and the matching label on the menu, so the first menu
        // tap sends the right request type.
        refreshSignState();
        // A null body becomes an empty string so the string replacements below cannot fail on
        // null.
        String content = affiche.content == null ? "" : affiche.content;
        // Rejoins tags written as "imgsrc" into "img src", so an image tag the WebView would not
        // recognise gets its src attribute.
        if (!TextUtils.isEmpty(affiche.content) && affiche.content.contains("imgsrc")) {
            content = affiche.content.replace("imgsrc", "img src");
        }

        WebSettings webSettings = webView.getSettings();
        // 设置从https 页面加载http图片
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Each occurrence of the literal file.example in the body is replaced with
        // ApiConstants.FILE_HOST before loading.
        content = content.replace("file.example", ApiConstants.FILE_HOST);

        // Any quoted style attribute followed by a space is replaced by a fixed 300×225px size.
        // For example <img style='width:800px' src=...> becomes <img
        // style="width:300px;height:225px;" src=...>. A style attribute directly before > has no
        // trailing space and is left untouched.
        content = content.replaceAll("style\\s*=\\s*('[^']*'|\"[^\"]*\") ", "style=\"" + "width:300px;height:225px;" + "\" ");
        // A transparent WebView background lets the header's own background show through; the
        // software/hardware layer is switched off as well.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The body is wrapped in a full page with a device-width viewport and zoom fixed at 1.0,
        // and a paragraph with break-word so long unbroken text wraps inside the screen.
        String data = "<!DOCTYPE html>" +
                "<html lang=\"zh-CN\">" +
                "<head>" +
                "<meta charset=\"UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">" +
                "</head>" +
                "<body>" +
                "<p style=\"word-wrap:break-word\"> " + content +
                " </p>" +
                "</body>" +
                "</html>";
        // The time text is set only after the load call returns; if loading throws, the user sees
        // a toast and the activity finishes instead of showing a half-filled page.
        try {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
            timeView.setText(DateUtil.format(affiche.publishTime, "yyyy年MM月dd日 HH:mm"));
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "打开数据非法~~~", 0).show();
            getActivity().finish();
        }
    }

    /**
     * Derives both the title's leading icon and the menu label from affiche.marked. It needs
     * signView, so it can only run after initPopupMenu.
     */
    private void refreshSignState() {
        Drawable drawable = null;
        if (this.affiche.marked) {
            drawable = this.getResources().getDrawable(R.drawable.sign_yes);
            this.signView.setText("取消标记");
        } else {
            drawable = this.getResources().getDrawable(R.drawable.sign_no);
            this.signView.setText("标记");
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setPadding(5, 0, 0, 0);
        titleView.setCompoundDrawables(drawable, null, null, null);
        titleView.setCompoundDrawablePadding(12);
    }


    /**
     * Any options item toggles the popup. Opening dims the window to 0.7 alpha and anchors the
     * popup below titleBar; closing restores full alpha.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuPopup != null && !menuPopup.isShowing()) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.7F;
            getActivity().getWindow().setAttributes(lp);

            // The gravity overload of showAsDropDown exists from API 19. Older devices place the
            // popup absolutely, offset from the top by the status bar height plus the title bar
            // height.
            if (Build.VERSION.SDK_INT >= 19) {
                menuPopup.showAsDropDown(titleBar, 0, 0, 5);
            } else {
                // If the status-bar dimension lookup throws, the exception is swallowed and the
                // popup is not shown, but the window stays dimmed until the next toggle.
                try {
                    int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int titleHight = this.getResources().getDimensionPixelSize(resourceId);
                    int marginTop = titleHight + titleBar.getHeight();
                    menuPopup.showAtLocation(titleBar, 53, 0, marginTop);
                } catch (Exception e) {
                    ;
                }
            }
        } else if (menuPopup.isShowing()) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1.0F;
            getActivity().getWindow().setAttributes(lp);
            menuPopup.dismiss();
        }
        return super.onOptionsItemSelected(item);
    }

    // The menu items stay the same for every menu type.
    private void resetMenuType() {

        switch (menuType) {
            case 12289:
                break;
        }

    }

    /**
     * Shares a copy of the announcement without its body: NoticeEntity.from converts it, content
     * is cleared, and the JSON goes into a MessageEntity with display type 1009, passed to
     * ShareActivity under KEY_TRANSPOND_CONTENT. If from returns null, nothing happens.
     */
    private void share() {
        if (affiche != null) {
            MessageEntity entity = new MessageEntity();
            NoticeEntity noticeEntity = NoticeEntity.from(affiche);
            if (noticeEntity != null) {
                noticeEntity.content = "";
                entity.setContent(JsonUtils.toJson(noticeEntity));
                entity.setDisplayType(1009);

                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("KEY_TRANSPOND_CONTENT", entity);
                startActivity(intent);
            }

        }
    }


    /**
     * Rebinding on each resume picks up changes to the activity's announcement made while another
     * screen was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            bindData();
        }

    }

    /**
     * Order matters: initViews fills affiche and the header widgets, and initPopupMenu creates
     * signView; both must exist before onResume calls bindData.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        initViews();
        initPopupMenu();
        // The ViewModel is scoped to this fragment, so its data objects live as long as the
        // fragment. signObserver is handed to getTypeData() and deleteObserver to getDetailData().
        viewModel = ViewModelProviders.of(this)
                .get(AnnouncementViewModel.class);
        viewModel.getTypeData().a(signObserver);
        viewModel.getDetailData().a(deleteObserver);
    }

    /**
     * Row clicks are handled by each row's container listener in AttachmentAdapter, so this
     * callback has nothing to do.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    /**
     * Adapter for the collapsible lesson list in the header; displayMode decides whether each row
     * shows its time range.
     */
    private class LessonAdapter extends BaseAdapter {

        private List<AfficheLesson> lessons;

        private int displayMode;
        private Context context;

        private LayoutInflater inflater = null;


        public LessonAdapter(Context context, List<AfficheLesson> lessons, int displayMode) {
            this.lessons = lessons;
            this.context = context;
            this.displayMode = displayMode;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces both list and mode and redraws; a null list gives zero rows because getCount
         * checks for null.
         */
        public void setData(List<AfficheLesson> lessons, int displayMode) {
            this.displayMode = displayMode;
            this.lessons = lessons;
            this.notifyDataSetChanged();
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

        /**
         * Rows are recycled through a view holder kept in the view tag, so lookups happen only
         * when a row is inflated for the first time.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AnnouncementDetailFragment.LessonAdapter.LessonViewHolder holder;
            if (view == null) {
                holder = new AnnouncementDetailFragment.LessonAdapter.LessonViewHolder();
                view = inflater.inflate(R.layout.item_notice_get_lessons, null);
                holder.courseName = (TextView) view.findViewById(R.id.tv_course_name);
                holder.teacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(holder);
            } else {
                holder = (AnnouncementDetailFragment.LessonAdapter.LessonViewHolder) view.getTag();
            }

            holder.courseName.setText(this.lessons.get(i).courseName);
            // A missing teacher name hides the field, and a present one shows it again; both
            // branches are needed because rows are recycled.
            if (this.lessons.get(i).teacherName == null) {
                holder.teacherName.setVisibility(View.GONE);
            } else {
                holder.teacherName.setVisibility(View.VISIBLE);
                holder.teacherName.setText(this.lessons.get(i).teacherName);
            }

            // Only mode 3 shows the time, written as the start date and time, "~", and the end
            // hour:minute, e.g. 03月05日08:00~09:40.
            if (this.displayMode == 3) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(DateUtil.format(Long.valueOf(this.lessons.get(i).startTime), "MM月dd日HH:mm") +
                        "~" + DateUtil.format(Long.valueOf(this.lessons.get(i).endTime), "HH:mm"));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            return view;
        }

        private class LessonViewHolder {

            TextView teacherName;
            TextView courseName;
            TextView timeView;

            private LessonViewHolder() {
            }
        }
    }

    /**
     * Adapter for the attachment rows under the header. getCount uses the list given to the
     * constructor, while each row reads affiche.getAccessoryList() at the same position, so both
     * must hold the same items in the same order.
     */
    public class AttachmentAdapter extends BaseAdapter {

        private List attachments;

        public AttachmentAdapter(List list) {
            this.attachments = list;
        }

        @Override
        public int getCount() {
            return attachments == null ? 0 : attachments.size();
        }

        @Override
        public Object getItem(int position) {
            return attachments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AttachmentAdapter.AttachmentViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.tt_item_attach, parent, false);
                holder = new AttachmentAdapter.AttachmentViewHolder();
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_downFile);
                holder.icon = (ImageView) convertView.findViewById(R.id.sv_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download);
                convertView.setTag(holder);
            } else {
                holder = (AttachmentAdapter.AttachmentViewHolder) convertView.getTag();
            }

            // Name and a formatted size are shown for every row; the download icon below is set
            // only when the attachment has a URL.
            holder.nameView.setText(((AfficheAccessory) affiche.getAccessoryList().get(position)).name);
            holder.sizeView.setText(FileSizeUtils.formatSize(((AfficheAccessory) affiche.getAccessoryList().get(position)).size));

            // The local file name is built from FileNameUtils.fromUrl plus the URL's suffix and
            // looked up in the download directory; an existing regular file shows the finished
            // icon, otherwise the download icon.
            if (!TextUtils.isEmpty(((AfficheAccessory) affiche.getAccessoryList().get(position)).url)) {
                String suffix = FileUtils.getSuffix(((AfficheAccessory) affiche.getAccessoryList().get(position)).url);
                String name = FileNameUtils.fromUrl(((AfficheAccessory) affiche.getAccessoryList().get(position)).url) + "." + suffix;
                File file = new File(FileUtils.getDownloadPath(name));
                if (file == null || !file.exists() || !file.isFile()) {
                    holder.downloadIcon.setImageResource(R.drawable.ic_attach_down);
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.ic_attach_finish);
                }
            }

            // The file category picks the row icon: 1 to 4 give the word, excel, ppt and pdf
            // icons, 5 the image icon, anything else the unknown icon.
            switch (FileUtils.getFileCategory(((AfficheAccessory) affiche.getAccessoryList().get(position)).fileType)) {
                case 1:
                    holder.icon.setImageDrawable(AnnouncementDetailFragment.this.getResources().getDrawable(R.drawable.ic_annex_word));
                    break;
                case 2:
                    holder.icon.setImageDrawable(AnnouncementDetailFragment.this.getResources().getDrawable(R.drawable.ic_annex_excl));
                    break;
                case 3:
                    holder.icon.setImageDrawable(AnnouncementDetailFragment.this.getResources().getDrawable(R.drawable.ic_annex_ppt));
                    break;
                case 4:
                    holder.icon.setImageDrawable(AnnouncementDetailFragment.this.getResources().getDrawable(R.drawable.ic_annex_pdf));
                    break;
                case 5:
                    holder.icon.setImageDrawable(AnnouncementDetailFragment.this.getResources().getDrawable(R.drawable.ic_annex_png));

                    String url = ((AfficheAccessory) affiche.getAccessoryList().get(position)).url;
                    // For images the download state comes from two checks on the URL instead of
                    // the local file; if either keyCached or uriCached is true the finished icon
                    // is shown, overriding the file check above.
                    boolean keyCached = com.facebook.drawee.a.a.b_2.b().g().d(new i(url));
                    boolean uriCached = com.facebook.drawee.a.a.b_2.c()
                            .a(Uri.parse(((AfficheAccessory) affiche.getAccessoryList().get(position)).url));

                    if (uriCached || keyCached) {
                        holder.downloadIcon.setImageResource(R.drawable.ic_attach_finish);
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.ic_attach_down);
                    }
                    break;
                default:
                    holder.icon.setImageDrawable(AnnouncementDetailFragment.this.getResources().getDrawable(R.drawable.ic_unknow));
            }
            // The accessory is stored in the container's tag so the shared click listener knows
            // which attachment was tapped; clicks without a URL are ignored.
            holder.container.setTag(affiche.getAccessoryList().get(position));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof AfficheAccessory &&
                            !TextUtils.isEmpty(((AfficheAccessory) view.getTag()).url)) {
                        AfficheAccessory attachmentEntity = (AfficheAccessory) view.getTag();
                        int category = FileUtils.getFileCategory(attachmentEntity.fileType);
                        Intent intent;
                        Bundle bundle;
                        switch (category) {
                            // Category 0 attachments do nothing when tapped.
                            case 0:
                                break;
                            case 5:
                                // Builds the gallery from every image attachment in
                                // affiche.accessories, comparing lower-cased file types, and
                                // passes the tapped URL as the current image so the preview opens
                                // at it.
                                ArrayList<String> urls = new ArrayList<>();
                                for (AfficheAccessory accessory : affiche.accessories) {
                                    if (FileUtils.getFileCategory(accessory.fileType.toLowerCase()) == 5) {
                                        urls.add(accessory.url);
                                    }
                                }

                                intent = new Intent(getActivity(),
                                        PreviewMessageImagesActivity.class);
                                bundle = new Bundle();
                                bundle.putString("KEY_CUR_IMAGES", attachmentEntity.url);
                                bundle.putStringArrayList("KEY_IMAGES", urls);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
                                break;
                            // Every other category opens the download screen with the whole
                            // accessory passed as a Parcelable under "FIlE_DETAIL".
                            default:
                                intent = new Intent(activity, DownloadAttachmentActivity.class);
                                bundle = new Bundle();
                                bundle.putParcelable("FIlE_DETAIL", attachmentEntity);
                                intent.putExtras(bundle);
                                startActivity(intent);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the views of one attachment row so a recycled row is rebound without new
         * findViewById calls.
         */
        public class AttachmentViewHolder {
            LinearLayout container;
            ImageView icon;
            TextView nameView;
            TextView sizeView;
            ImageView downloadIcon;
        }
    }


}
