package com.fenvilin.letalk.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.fenvilin.letalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingLayoutsTest {

    @Test
    public void dataBindingUtilGivesTheLayoutsBindingWithItsIncludedToolbar() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_group_delete_group, null, false);

        assertTrue(binding instanceof GroupDeleteGroupBinding);
        GroupDeleteGroupBinding delete = (GroupDeleteGroupBinding) binding;
        assertEquals(R.id.btn_delete_group, delete.btnDeleteGroup.getId());
        assertEquals(R.id.btn_transfer_group, delete.btnTransferGroup.getId());
        // The included v_com_toolbar is bound through the mapper into its own binding.
        assertEquals(R.id.toolbar_title, delete.toolbar.toolbarTitle.getId());
        assertSame(binding, DataBindingUtil.getBinding(delete.getRoot()));
    }
}
