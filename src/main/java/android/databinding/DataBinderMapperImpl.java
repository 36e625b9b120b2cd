/*
 * Resolves data-binding layouts to binding classes by name at run time. A static table, filled
 * once in the initializer and only read afterwards, maps each layout's resource entry name to a
 * binding class name. getDataBinder turns the inflated layout id back into that name and
 * reflectively calls the class's static bind(View, DataBindingComponent). getLayoutId goes the
 * other way: it turns a root tag of the form layout/NAME_0 into the id held in the app's R$layout
 * field of that name. Names missing from the table yield null or 0, which the runtime treats as a
 * layout without a binding.
 */
package android.databinding;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The mapper the data-binding runtime instantiates (DataBindingUtil's static block): it maps each
 * data-binding layout of the app to its hand-kept binding class and creates that class through
 * the class's own static bind(View, DataBindingComponent), which checks the root tag
 * "layout/NAME_0". A binding class that is not in the build yields null, as for a plain layout.
 */
class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * getLayoutId strips this prefix together with the two-character "_0" suffix, so
     * "layout/item_message_0" becomes "item_message".
     */
    private static final String LAYOUT_TAG_PREFIX = "layout/";
    /**
     * Keys must match the layout file names exactly, because getDataBinder and getLayoutId both
     * look them up verbatim. A layout left out of this table is never bound, even if a binding
     * class for it exists.
     */
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        // Class names do not follow the layout names by a fixed rule
        // (activity_attendance_user_detail_layout maps to AttendanceUserDetailBinding), so each
        // pair is written out rather than derived.
        BINDINGS.put("activity_attendance_detail_layout", "com.fenvilin.letalk.binding.ActivityAttendanceDetailLayoutBinding");
        BINDINGS.put("activity_qr_scan", "com.fenvilin.letalk.binding.ActivityQrScanBinding");
        BINDINGS.put("activity_release_announcement", "com.fenvilin.letalk.binding.ActivityReleaseAnnouncementBinding");
        BINDINGS.put("activity_web_erp_login", "com.fenvilin.letalk.binding.ActivityWebErpLoginBinding");
        BINDINGS.put("activity_attendance_user_detail_layout", "com.fenvilin.letalk.binding.AttendanceUserDetailBinding");
        BINDINGS.put("activity_container", "com.fenvilin.letalk.binding.ContainerActivityBinding");
        BINDINGS.put("activity_crop", "com.fenvilin.letalk.binding.CropActivityBinding");
        BINDINGS.put("activity_databinding_container", "com.fenvilin.letalk.binding.DatabindingContainerBinding");
        BINDINGS.put("activity_field_confirmation_list_layout", "com.fenvilin.letalk.binding.FieldConfirmationListBinding");
        BINDINGS.put("activity_form_preview", "com.fenvilin.letalk.binding.FormPreviewBinding");
        BINDINGS.put("fragment_collect_image", "com.fenvilin.letalk.binding.FragmentCollectImageBinding");
        BINDINGS.put("fragment_collect_text", "com.fenvilin.letalk.binding.FragmentCollectTextBinding");
        BINDINGS.put("fragment_friend_info", "com.fenvilin.letalk.binding.FragmentFriendInfoBinding");
        BINDINGS.put("fragment_my_qr_info", "com.fenvilin.letalk.binding.FragmentMyQrInfoBinding");
        BINDINGS.put("fragment_standard_modify", "com.fenvilin.letalk.binding.FragmentStandardModifyBinding");
        BINDINGS.put("activity_group_affiche", "com.fenvilin.letalk.binding.GroupAfficheBinding");
        BINDINGS.put("activity_group_base_qrcode__info", "com.fenvilin.letalk.binding.GroupBaseQrcodeInfoBinding");
        BINDINGS.put("activity_group_delete_group", "com.fenvilin.letalk.binding.GroupDeleteGroupBinding");
        BINDINGS.put("activity_group_qr_info", "com.fenvilin.letalk.binding.GroupQrInfoBinding");
        BINDINGS.put("activity_head_image", "com.fenvilin.letalk.binding.HeadImageBinding");
        BINDINGS.put("item_message", "com.fenvilin.letalk.binding.ItemMessageBinding");
        BINDINGS.put("activity_login", "com.fenvilin.letalk.binding.LoginActivityBinding");
        BINDINGS.put("main_activity_toolbar", "com.fenvilin.letalk.binding.MainActivityToolbarBinding");
        BINDINGS.put("activity_menu", "com.fenvilin.letalk.binding.MenuActivityBinding");
        BINDINGS.put("activity_month_statistics_list_layout", "com.fenvilin.letalk.binding.MonthStatisticsListBinding");
        BINDINGS.put("oa_main_toolbar", "com.fenvilin.letalk.binding.OaMainToolbarBinding");
        BINDINGS.put("activity_parent_student_chat_limit", "com.fenvilin.letalk.binding.ParentStudentChatLimitBinding");
        BINDINGS.put("activity_person_month_statistics_list_layout", "com.fenvilin.letalk.binding.PersonMonthStatisticsListBinding");
        BINDINGS.put("activity_qr_result_question", "com.fenvilin.letalk.binding.QrResultQuestionBinding");
        BINDINGS.put("activity_group_record_query_chat", "com.fenvilin.letalk.binding.RecordQueryChatBinding");
        BINDINGS.put("activity_group_record_query_date", "com.fenvilin.letalk.binding.RecordQueryDateBinding");
        BINDINGS.put("activity_group_record_query_link", "com.fenvilin.letalk.binding.RecordQueryLinkBinding");
        BINDINGS.put("activity_group_record_query_media", "com.fenvilin.letalk.binding.RecordQueryMediaBinding");
        BINDINGS.put("v_com_toolbar", "com.fenvilin.letalk.binding.ToolbarBinding");
        BINDINGS.put("tt_activity_main", "com.fenvilin.letalk.binding.TtActivityMainBinding");
        BINDINGS.put("tt_activity_message", "com.fenvilin.letalk.binding.TtActivityMessageBinding");
        BINDINGS.put("tt_fragment_contact", "com.fenvilin.letalk.binding.TtFragmentContactBinding");
        BINDINGS.put("tt_fragment_my", "com.fenvilin.letalk.binding.TtFragmentMyBinding");
        BINDINGS.put("tt_fragment_user_detail", "com.fenvilin.letalk.binding.UserDetailBinding");
        // ChatFragment binds tt_fragment_chat through its own class; TtFragmentChatBinding.bind()
        // still reads the same views.
        BINDINGS.put("layout_title_bar", "com.fenvilin.letalk.databinding.LayoutTitleBarBinding");
        // These two entries point into a different package from the rest. Class.forName resolves
        // whatever package the string names, so this string alone decides which class binds the
        // layout.
        BINDINGS.put("tt_fragment_chat", "com.fenvilin.letalk.databinding.FragmentChatBinding");
    }

    /**
     * Stateless; all data lives in the static table.
     */
    DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Reverses the id to its entry name, so R.layout.item_message becomes "item_message", and
        // uses that name as the table key.
        String className = BINDINGS.get(view.getResources().getResourceEntryName(layoutId));
        // Returning null tells the caller that no binding exists, the same answer as for a plain
        // layout.
        if (className == null) {
            return null;
        }
        try {
            // The method is looked up by exact signature, and it is invoked as a static method,
            // hence the null receiver. A class whose bind takes other parameter types fails here
            // with NoSuchMethodException.
            Method bind = Class.forName(className).getMethod("bind", View.class, DataBindingComponent.class);
            return (ViewDataBinding) bind.invoke(null, view, component);
        } catch (ClassNotFoundException e) {
            // Unlike the cases below, a missing class is not an error. An entry whose class is
            // absent does not break inflation; the caller just gets no binding.
            return null;
        } catch (NoSuchMethodException | IllegalAccessException e) {
            // A class that exists but lacks a public static bind(View, DataBindingComponent) is a
            // mismatch between the table and the class. It fails loudly, with the class name as
            // the message.
            throw new IllegalStateException(className, e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside bind, such as a failed root-tag check, arrive wrapped.
            // Unwrapping rethrows runtime exceptions with their own type.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            // Checked exceptions and errors from bind are wrapped instead, again with the class
            // name as the message.
            throw new IllegalStateException(className, cause);
        }
    }

    /**
     * Several root views only arise from a layout whose root is merge. Returning null means such a
     * layout would inflate without a binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag, or any tag not shaped layout/NAME_0, gives 0, which callers read as no
        // layout. For "layout/tt_fragment_chat_0" both checks pass.
        if (tag == null || !tag.startsWith(LAYOUT_TAG_PREFIX) || !tag.endsWith("_0")) {
            return 0;
        }
        // Cuts off the prefix and the trailing "_0": "layout/activity_menu_0" gives
        // "activity_menu".
        String name = tag.substring(LAYOUT_TAG_PREFIX.length(), tag.length() - 2);
        // Only names in the table are resolved, so a tag for an unlisted layout gives 0 even
        // though its R field exists.
        if (!BINDINGS.containsKey(name)) {
            return 0;
        }
        try {
            // Reads the static int field named after the layout; the table key doubles as the
            // field name.
            return Class.forName("com.fenvilin.letalk.R$layout").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A name with no matching or accessible field gives 0 instead of an exception.
            return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only the variables the binding classes declare: adapter 1, message 2, viewModel 6.
        switch (id) {
            // 0 is the id data binding reserves for _all, the name used when every variable of a
            // binding changed.
            case 0: return "_all";
            case 1: return "adapter";
            case 2: return "message";
            case 6: return "viewModel";
            // Ids no binding class declares, such as 3, 4 or 5, have no name.
            default: return null;
        }
    }
}
