/*
 * Lists the organisation's form templates in a four-column grid above three tabs of submitted
 * forms. Templates are requested from OaFormRepository with the signed-in OA user's organisation,
 * department and peer id. The reply returns as a GET_FORM_LIST_SUCCESS FormEvent that fills the
 * adapter. Selecting a tab replaces the list area with a new FormHandleFragment whose
 * "form_status" is that tab's position.
 */
package com.fenvilin.letalk.ui.activity.oa.form;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaFormRepository;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.forms.FormListAdapter;
import com.fenvilin.letalk.ui.fragment.oa.FormHandleFragment;

import de.greenrobot.event.EventBus;

/**
 * The approval forms: the organisation's templates to send a new form from (a header line per
 * group, the templates in a grid), then three tabs, each a FormHandleFragment with its "form_status" (0 the forms
 * I sent, 1 those waiting for me, 2 those I handled).
 */
public class FormMainActivity extends BaseActivity {

    /**
     * Order matters, because each title's index is the form_status its tab passes on.
     */
    private static final int[] TAB_TITLES = {R.string.form_tab_send, R.string.form_tab_pending, R.string.form_tab_done};
    /**
     * Number of grid spans. A header row takes all of them and a template takes one.
     */
    private static final int TEMPLATE_COLUMNS = 4;

    private FormListAdapter templateAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_form_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        setToolbarTitle(getString(R.string.form_main_title), false);
        templateAdapter = new FormListAdapter(this);
        GridLayoutManager grid = new GridLayoutManager(this, TEMPLATE_COLUMNS);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 is treated as a group header. With 4 columns it fills a whole row,
                // so that group's templates start on a fresh line, while every other item takes
                // one span and four fit per row.
                return templateAdapter.getItemViewType(position) == 1 ? TEMPLATE_COLUMNS : 1;
            }
        });
        RecyclerView templates = (RecyclerView) findViewById(R.id.form_templates);
        templates.setLayoutManager(grid);
        templates.setAdapter(templateAdapter);
        // Registration comes before the list request, so the reply event has a subscriber whenever
        // it is posted.
        EventBus.getDefault().register(this);
        OrgUserInfo userInfo = OaSignRepository.getInstance().getOaUserInfo();
        // Without a signed-in OA user, no request is sent and the grid stays empty.
        if (userInfo != null) {
            templateAdapter.setOrgAndDepartment(userInfo.getOrgId(), userInfo.getDptId());
            OaFormRepository.getInstance().reqFormList(userInfo.getOrgId(), userInfo.getDptId(), IMLoginManager.getInstance().getPeerId());
        }
        TabLayout tabs = (TabLayout) findViewById(R.id.form_tabs);
        for (int title : TAB_TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // Only a change of tab rebuilds the list. Reselecting the current tab does nothing.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is selected while it is being added, before the listener exists, so list 0
        // has to be shown here. On recreation the fragment manager restores the last list instead.
        if (savedInstanceState == null) {
            showList(0);
        }
    }

    /**
     * Each call builds a fresh fragment, and replace discards the previous tab's fragment.
     */
    private void showList(int formStatus) {
        Fragment fragment = new FormHandleFragment();
        Bundle args = new Bundle();
        args.putInt("form_status", formStatus);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.form_container, fragment).commit();
    }

    public void onEventMainThread(FormEvent event) {
        if (event.getAction() == FormEvent.FormAction.GET_FORM_LIST_SUCCESS) {
            templateAdapter.setData(event.getForms());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
