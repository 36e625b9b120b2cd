package com.fenvilin.letalk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The group member picker's rows: a student who shares no school with the group's creator can't be picked. */
@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

    /** The row drawn before the creator's schools arrive is refused; drawn again once they share one, it is picked. */
    @Test
    public void aStudentBecomesPickableWhenTheCreatorsSchoolsArrive() {
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), null);
        ContactEntity student = new ContactEntity();
        student.setPeerId(10002);
        student.setMainName("演示学生");
        student.setSchools(Collections.singletonList(new RoleSchoolInfo(100, "学生", 1, "演示学校")));
        adapter.setItems(Collections.singletonList(student));
        ListView list = new ListView(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, list);
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isEnabled());
        adapter.onItemClick(list, row, 0, 0);
        assertTrue(adapter.getSelectedIds().isEmpty());

        adapter.setSchoolList(Collections.singletonList(new RoleSchoolInfo(101, "老师", 1, "演示学校")));
        row = adapter.getView(0, row, list);
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isEnabled());
        adapter.onItemClick(list, row, 0, 0);
        assertEquals(Collections.singleton(10002L), adapter.getSelectedIds());
    }
}
