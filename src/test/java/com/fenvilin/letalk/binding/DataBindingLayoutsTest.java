/*
 * Inflates layouts through DataBindingUtil with the themed inflater built in setUp and checks that
 * each one yields its generated binding class, whose fields point at the layout's views, with an
 * included layout bound into a nested binding of its own. The tests run under a plain Application
 * instead of the manifest's class, so none of the app's own start-up code runs; only SoLoader and
 * Fresco are prepared by hand before each test.
 */
package com.fenvilin.letalk.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentChatBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingLayoutsTest {

    private LayoutInflater inflater;

    @Before
    public void setUp() {
        // Robolectric gives the app no native library dir, which SoLoader needs; no native code is loaded here.
        SoLoader.setInTestMode();
        // Fresco is set up only after SoLoader is switched to test mode, and before any layout is
        // inflated.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The inflater is wrapped in AppTheme because the plain Application carries no app theme,
        // and theme attributes used by the layouts must still resolve.
        inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    @Test
    public void dataBindingUtilGivesTheLayoutsBindingWithItsIncludedToolbar() {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_group_delete_group, null, false);

        // inflate is declared to return the base ViewDataBinding, so the instanceof check is what
        // proves the layout maps to GroupDeleteGroupBinding.
        assertTrue(binding instanceof GroupDeleteGroupBinding);
        GroupDeleteGroupBinding delete = (GroupDeleteGroupBinding) binding;
        assertEquals(R.id.btn_delete_group, delete.btnDeleteGroup.getId());
        assertEquals(R.id.btn_transfer_group, delete.btnTransferGroup.getId());
        // The included v_com_toolbar is bound through the mapper into its own binding.
        assertEquals(R.id.toolbar_title, delete.toolbar.toolbarTitle.getId());
        // getBinding on the root returns the binding tied to that view, so getting the same
        // instance back shows the root carries the binding it was inflated with.
        assertSame(binding, DataBindingUtil.getBinding(delete.getRoot()));
    }

    @Test
    public void theMainTabLayoutsInflateIntoTheBindingsTheirFragmentsUse() {
        // The three main tab layouts are inflated in turn; the chat binding's header field is
        // itself a nested binding, reached through chat.header.loadingView.
        FragmentChatBinding chat = DataBindingUtil.inflate(inflater, R.layout.tt_fragment_chat, null, false);
        assertEquals(R.id.rv_recent_session, chat.recyclerView.getId());
        assertEquals(R.id.loading_view, chat.header.loadingView.getId());

        TtFragmentContactBinding contact = DataBindingUtil.inflate(inflater, R.layout.tt_fragment_contact, null, false);
        assertEquals(R.id.all_contact_list, contact.allContactList.getId());
        assertEquals(R.id.sort_side_bar, contact.sortSideBar.getId());

        TtFragmentMyBinding my = DataBindingUtil.inflate(inflater, R.layout.tt_fragment_my, null, false);
        assertEquals(R.id.settingPage, my.settingPage.getId());
        assertEquals(R.id.user_portrait, my.userPortrait.getId());
    }
}
