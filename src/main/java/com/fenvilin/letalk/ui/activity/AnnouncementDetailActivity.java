/*
 * Shows the details of one announcement whose id comes from the launching intent. onCreate checks
 * for the IM service and the network, and then loadAffiche requests the details over HTTP with the
 * login token. onAfficheResult either parses the entry and opens AnnouncementDetailFragment
 * through showDetailFragment, or shows the empty view. Opening the fragment also sends a
 * mark-as-read request when the intent said the notice was unread. Replies to the two requests are
 * told apart by their request codes, and both back and home return the notice id with RESULT_OK.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.DB.manager.DBManager;
import com.fenvilin.letalk.http.HttpClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.AfficheDetail;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.AnnouncementDetailFragment;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementDetailActivity extends BaseActivity implements HttpClient.ResponseListener {
    private String noticeId;
    private Toolbar toolbar;
    private IMService imService;
    private EmptyView emptyView;
    /**
     * Holds the parsed detail. It is saved to and restored from the instance state, and it is
     * exposed through getAffiche.
     */
    public AfficheDetail affiche;
    /**
     * false means the notice is unread, which triggers markAfficheRead once the detail is shown.
     * It stays true when the intent carries no NOTICE_DETAIL_ID.
     */
    private Boolean readFlag = true;
    public boolean detailShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        Intent data = getIntent();
        if (data != null) {
            // Without this extra, noticeId stays null and the request is sent with a null id.
            if (data.hasExtra("NOTICE_DETAIL_ID")) {
                noticeId = data.getStringExtra("NOTICE_DETAIL_ID");
                readFlag = data.getBooleanExtra("EXTRA_NOTICE_READ_FLAG", true);
            }
        }

        imService = IMServiceManager.getInstance().getIMService();

        // Without the IM service there is no login token to send, so the activity finishes before
        // any view is set up.
        if (null == imService) {
            finish();
        } else {

            emptyView = (EmptyView) findViewById(R.id.emptyview);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            StateListDrawable bg = new StateListDrawable();
            Bitmap normal = BitmapUtils.getTintedBitmap(this, R.drawable.back, ContextCompat.getColor(this, R.color.LeTalkWhite));
            BitmapDrawable normalDrawable = new BitmapDrawable(getResources(), normal);
            bg.addState(new int[0], normalDrawable);
            toolbar.setNavigationIcon(bg);

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("公告详情");

            // The restored detail can be replaced when loadAffiche succeeds, because the request
            // is still sent whenever the network is up.
            if (null != savedInstanceState) {
                if (savedInstanceState.containsKey("detail_announcement")) {
                    affiche = savedInstanceState.getParcelable("detail_announcement");
                }
            }

            if (NetworkUtils.isNetworkAvailable(this)) {
                loadAffiche();
            } else {
                emptyView.setEmptyImage(R.drawable.network_no);
                emptyView.setEmptyTitle(R.string.network_err);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_annunciate_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadAffiche() {
        // Initializes the database on demand, because the web URL config and the rest of this
        // request depend on it.
        if (!DBManager.getInstance().isInitialized()) {
            DBManager.getInstance().init(getApplication());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", noticeId);

        String ip = DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL);
        // 16391: request code of the detail query
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(16391L, null);
        try {
            HttpClient.getInstance().sendRequest(ip, imService.getLoginManager().getLoginToken(), "notice", "getAffiche", JsonUtils.toJson(params), request, this);
        } catch (UnsupportedEncodingException ignored) {

        }
    }

    private void markAfficheRead() {
        if (!DBManager.getInstance().isInitialized()) {
            DBManager.getInstance().init(getApplication());
        }
        Map<String, Object> params = new HashMap<>();
        List<String> afficheId = new ArrayList<>();
        // Dereferences affiche, so it must run only after a successful detail parse, which is the
        // only path through showDetailFragment.
        afficheId.add(affiche.id);
        params.put("list", afficheId);

        // 16392: request code of the mark-as-read call
        HttpClient.HttpRequest request = new HttpClient.HttpRequest(16392L, null);

        try {
            //标记已读
            HttpClient.getInstance().sendRequest(DBManager.getInstance().getConfig(DBManager.ConfigKey.WEBURL), imService.getLoginManager()
                    .getLoginToken(), "notice", "readAffiche", JsonUtils.toJson(params), request, this);
        } catch (UnsupportedEncodingException ignored) {

        }
    }

    private void showDetailFragment() {
        if (isActivityActive()) {
            // The mark-as-read request is sent before the check for an existing fragment, so it
            // runs on every call from a successful result.
            if (!readFlag) {
                markAfficheRead();
            }
            Fragment contentFragment = new AnnouncementDetailFragment();

            FragmentManager fm = getSupportFragmentManager();
            // Returns early if a fragment already occupies the container, so a repeated detail
            // result doesn't stack a second copy.
            if (null != fm.findFragmentById(R.id.fragment_limit)) {
                return;
            }
            FragmentTransaction fragmentTransaction = fm.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);

            fragmentTransaction.add(R.id.fragment_limit, contentFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("detail_announcement", affiche);
    }

    @Override
    public void overridePendingTransition(int in, int out) {
        // Ignores the arguments, so every call made through this method uses the fade animations.
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // The first fragment is itself on the back stack, so popping it would leave an empty
        // container. With one entry the activity finishes instead; for example, with only the
        // detail fragment the count is 1, so the id is returned.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent data = new Intent();
            data.putExtra("NOTICE_DETAIL_ID", noticeId);
            // -1 is RESULT_OK, so the caller receives the notice id on a normal exit.
            setResult(-1, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            data.putExtra("NOTICE_DETAIL_ID", noticeId);
            setResult(-1, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAfficheResult(HttpClient.HttpRequest request, HttpResponse response) {
        // Only replies to the detail request (16391) are handled here, so the reply to the
        // mark-as-read request is dropped.
        if (isActivityAlive() && null != request && request.code == 16391L) {
            o objRoot = response.body;

            // Both a missing entry and one that fails the check clear affiche and show the same
            // expired-notice view.
            if ((objRoot != null) && (objRoot.a("affiche"))) {
                if (objRoot.b("affiche").j()) {
                    affiche = JsonUtils.fromJson(objRoot.b("affiche"), AfficheDetail.class);
                    showDetailFragment();

                } else {
                    affiche = null;
                    emptyView.setEmptyImage(R.drawable.ic_role_empty);
                    emptyView.setEmptyTitle(R.string.notice_over_time);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                affiche = null;
                emptyView.setEmptyImage(R.drawable.ic_role_empty);
                emptyView.setEmptyTitle(R.string.notice_over_time);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAfficheError(HttpClient.HttpRequest request, String msg) {
        // Shows errors for a null request or any code except 16392, so a failed mark-as-read stays
        // silent while a failed detail load falls back to a default message.
        if (isActivityAlive() && (null == request || request.code != 16392L)) {
            if (TextUtils.isEmpty(msg)) {
                msg = "获取公告详情失败";
            }
            emptyView.setEmptyImage(R.drawable.network_no);
            emptyView.setEmtpyTitle(msg);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public AfficheDetail getAffiche() {
        return affiche;
    }
}
