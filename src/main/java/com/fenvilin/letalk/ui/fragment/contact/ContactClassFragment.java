/*
 * Hosts three tabs of class lists and turns a class pick into a launch of the class member screen.
 * It reads a mode, a chat session key and a list of messages to pass on from the host activity's
 * intent. Saved state can override the mode and the messages, and onSaveInstanceState writes them
 * back. Each tab is a ContactClassSubFragment that reports clicks back through onClassSelected.
 * When the member screen, started with request code 1, returns OK, the host activity is finished
 * with OK as well.
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.entity.lesson.ClassInfo;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.ui.activity.lesson.ClassPersonActivity;
import com.fenvilin.letalk.ui.adapter.ClassRingVpAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.VpTabLayout;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.util.ArrayList;

/**
 * 班级界面
 */

public class ContactClassFragment extends BaseFragment implements
        ContactClassSubFragment.ClassSelectListener {

    private LeTalkViewPager viewPager;

    private VpTabLayout tabLayout;

    private ClassRingVpAdapter adapter;

    /**
     * Mode taken from CLS_AND_GRADE_TYPE; it stays 0 when neither the intent nor saved state holds
     * that key, and is passed on unchanged to the member screen.
     */
    private int classType = 0;

    private String chatSessionKey;

    /**
     * Messages passed on from the intent or saved state; only a non-empty list is forwarded or
     * saved.
     */
    private ArrayList<? extends ChatMessage> transpondContent = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        chatSessionKey = intent.getStringExtra("chat_session_key");
        if (intent.hasExtra("CLS_AND_GRADE_TYPE")) {
            classType = intent.getIntExtra("CLS_AND_GRADE_TYPE", 1);
        }
        // Checked after the intent so a value saved before recreation wins over the one the
        // activity was launched with.
        if (savedInstanceState != null && savedInstanceState.containsKey("CLS_AND_GRADE_TYPE")) {
            classType = savedInstanceState.getInt("CLS_AND_GRADE_TYPE", 1);
        }
        if (intent.hasExtra("KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatMessage>) intent.getSerializableExtra(
                    "KEY_TRANSPOND_CONTENT");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(
                "KEY_TRANSPOND_CONTENT")) {
            transpondContent = (ArrayList<? extends ChatMessage>) savedInstanceState.getSerializable(
                    "KEY_TRANSPOND_CONTENT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle();
        bindViews(view);
        setupViewPager();
    }

    private void updateTitle() {
        // The default title; it is replaced below only in mode 2 when a session key is present and
        // its session is found.
        setTitle(getString(R.string.address_book_of_class));
        if (classType == 2
                && !TextUtils.isEmpty(chatSessionKey)) {
            SessionEntity entity = IMSessionManager.getInstance().findPeerEntity(chatSessionKey);
            if (entity != null) {
                // Session types 4 and 1 create a new group, others add members
                if (entity.getType() == 4
                        || entity.getType() == 1) {
                    setTitle(getString(R.string.address_book_class_grade_create_group));
                } else {
                    setTitle(getString(R.string.group_of_add_member));
                }
            }
        }

    }

    private void bindViews(View root) {
        viewPager = (LeTalkViewPager) root.findViewById(R.id.vPager);
        tabLayout = (VpTabLayout) root.findViewById(R.id.vp_tab_layout);
    }

    private void setupViewPager() {
        // Keys 0 to 2 are the tab positions, and each tab gets the same class_type as its key, so
        // the loop below over size() reads every title in order.
        SparseArray<Fragment> fragments = new SparseArray<>();
        SparseArray<String> titles = new SparseArray<>();

        ContactClassSubFragment fragmentAll = new ContactClassSubFragment();
        Bundle bundleSub = new Bundle();
        bundleSub.putInt("class_type", 0);
        fragmentAll.setArguments(bundleSub);
        fragments.put(0, fragmentAll);
        // Registers this fragment as the tab's click target before the tab is shown; a tab without
        // it ignores class clicks.
        fragmentAll.onClassClick(this);
        titles.put(0, getString(R.string.class_address_book_all_class));


        ContactClassSubFragment fragmentAdmin = new ContactClassSubFragment();
        Bundle bundleAdmin = new Bundle();
        bundleAdmin.putInt("class_type", 1);
        fragmentAdmin.setArguments(bundleAdmin);
        fragments.put(1, fragmentAdmin);
        fragmentAdmin.onClassClick(this);
        titles.put(1, getString(R.string.class_address_book_admin_class));

        ContactClassSubFragment fragmentMy = new ContactClassSubFragment();
        Bundle bundleMy = new Bundle();
        bundleMy.putInt("class_type", 2);
        fragmentMy.setArguments(bundleMy);
        fragments.put(2, fragmentMy);
        fragmentMy.onClassClick(this);
        titles.put(2, getString(R.string.class_address_book_choose_class));

        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(titles.get(i));
        }

        // The adapter field outlives the view, so when the view is rebuilt the existing adapter is
        // fed the new fragments instead of being recreated.
        if (adapter == null) {
            adapter = new ClassRingVpAdapter(getChildFragmentManager(), fragments, titles);
        } else {
            adapter.update(fragments, titles);
        }

        viewPager.setAdapter(adapter);
        // A limit of 3 covers all three tabs, so swiping never destroys a tab and each keeps its
        // loaded list.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout()));
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CLS_AND_GRADE_TYPE", classType);
        if (transpondContent != null && !transpondContent.isEmpty()) {
            outState.putSerializable("KEY_TRANSPOND_CONTENT", transpondContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the launch in onClassSelected; any other result, or a cancel,
        // leaves this screen open.
        if (getActivity() != null && resultCode == Activity.RESULT_OK && requestCode == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onClassSelected(ClassInfo classData) {
        // Forwards the session key, the picked class and the mode so the member screen works in
        // the same mode as this list.
        Intent intent = new Intent(getActivity(), ClassPersonActivity.class);
        intent.putExtra("chat_session_key", chatSessionKey);
        intent.putExtra("CLASS_INFO", classData);
        intent.putExtra("CLS_AND_GRADE_TYPE", classType);
        if (transpondContent != null && !transpondContent.isEmpty()) {
            intent.putExtra("KEY_TRANSPOND_CONTENT", transpondContent);
        }
        startActivityForResult(intent, 1);
    }
}
