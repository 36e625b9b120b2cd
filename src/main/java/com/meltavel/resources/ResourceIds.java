/*
 * Holds fixed int identifiers as named constants in the nested StringIds class, so code can refer
 * to each by name. Nothing here computes or checks them; the numbers are used exactly as written.
 * Declaration order follows no numeric order, and nothing depends on it.
 */
package com.meltavel.resources;

public final class ResourceIds {
    public static final class StringIds {
        /**
         * Constants assigned at declaration are constant expressions: reading one does not
         * initialise StringIds, and each can serve as a switch case label or an annotation value.
         */
        public static final int status_bar_notification_info_overflow = 2131296285;
        public static final int abc_action_bar_home_description = 2131296256;
        public static final int abc_action_bar_up_description = 2131296257;
        public static final int abc_action_menu_overflow_description = 2131296258;
        public static final int abc_action_mode_done = 2131296259;
        public static final int abc_activity_chooser_view_see_all = 2131296260;
        public static final int abc_activitychooserview_choose_application = 2131296261;
        public static final int abc_capital_off = 2131296262;
        public static final int abc_capital_on = 2131296263;
        public static final int abc_search_hint = 2131296264;
        public static final int abc_searchview_description_clear = 2131296265;
        public static final int abc_searchview_description_query = 2131296266;
        public static final int abc_searchview_description_search = 2131296267;
        public static final int abc_searchview_description_submit = 2131296268;
        public static final int abc_searchview_description_voice = 2131296269;
        public static final int abc_shareactionprovider_share_with = 2131296270;
        public static final int abc_shareactionprovider_share_with_application = 2131296271;
        public static final int abc_toolbar_collapse_description = 2131296272;
        public static final int abc_font_family_body_1_material = 2131296319;
        public static final int abc_font_family_display_4_material = 2131296326;
        public static final int abc_font_family_button_material = 2131296321;
        public static final int abc_font_family_display_3_material = 2131296325;
        public static final int abc_font_family_display_2_material = 2131296324;
        public static final int abc_font_family_display_1_material = 2131296323;
        public static final int abc_font_family_subhead_material = 2131296329;
        public static final int abc_font_family_body_2_material = 2131296320;
        public static final int abc_font_family_title_material = 2131296330;
        public static final int abc_font_family_headline_material = 2131296327;
        public static final int abc_font_family_menu_material = 2131296328;
        public static final int abc_font_family_caption_material = 2131296322;
        public static final int app_name = 2131296384;
        public static final int search_menu_title = 2131296284;
        /**
         * These two are blank finals, set only in the static block below, so they are not constant
         * expressions. They cannot be case labels or annotation values, and reading them triggers
         * StringIds initialisation.
         */
        public static final int log_upload_failure;
        public static final int log_upload_success;

        static {
            // Each blank final must be assigned exactly once here, or the class will not compile.
            log_upload_failure = 2131297120;
            log_upload_success = 2131297121;
        }
    }
}
