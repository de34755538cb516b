/*
 * Holds fixed int identifiers under readable names, split into three nested groups named for
 * views, strings and layouts, with no methods or state beyond these constants. Callers read a
 * value as ResourceIds.ViewIds.title and the like; nothing here looks a value up or checks it.
 * Most fields are compile-time constants set from literals, but a few in each group are assigned
 * in a static initializer instead, which changes how Java treats them at compile time and at first
 * use. The three groups use separate numeric ranges that do not overlap, and within each group
 * every value is distinct.
 */
package com.brirebex.utils;

/**
 * Declares no instance members, so an instance would carry nothing; the outer class only serves as
 * a namespace for the three nested groups.
 */
public final class ResourceIds {
    /**
     * Literal values here rise strictly in declaration order from 2131296288 to 2131296897, so a
     * new literal entry can be placed by its value. They are not contiguous: actions is 2131296306
     * and the next entry is 2131296309, so no entry can be derived from a neighbour by adding one.
     */
    public static final class ViewIds {
        /**
         * Lowest value in this group; with wrap_content at 2131296897 it bounds a span of 609 that
         * holds every view value, including the three set in the static block.
         */
        public static final int action0 = 2131296288;
        public static final int action_bar = 2131296289;
        public static final int action_bar_activity_content = 2131296290;
        public static final int action_bar_container = 2131296291;
        public static final int action_bar_root = 2131296292;
        public static final int action_bar_spinner = 2131296293;
        public static final int action_bar_subtitle = 2131296294;
        public static final int action_bar_title = 2131296295;
        public static final int action_container = 2131296296;
        public static final int action_context_bar = 2131296297;
        public static final int action_divider = 2131296298;
        public static final int action_image = 2131296299;
        public static final int action_menu_divider = 2131296300;
        public static final int action_menu_presenter = 2131296301;
        public static final int action_mode_bar = 2131296302;
        public static final int action_mode_bar_stub = 2131296303;
        public static final int action_mode_close_button = 2131296304;
        public static final int action_text = 2131296305;
        public static final int actions = 2131296306;
        public static final int activity_chooser_view_content = 2131296309;
        public static final int add = 2131296310;
        /**
         * Jumps from add at 2131296310 to 2131296326, a gap of 16, so the number of fields says
         * nothing about the width of the range.
         */
        public static final int adjust_height = 2131296326;
        public static final int adjust_width = 2131296327;
        public static final int alertTitle = 2131296334;
        public static final int async = 2131296353;
        public static final int auto = 2131296354;
        public static final int blocking = 2131296365;
        public static final int bottom = 2131296367;
        public static final int buttonPanel = 2131296389;
        public static final int cancel_action = 2131296399;
        public static final int center = 2131296401;
        public static final int checkbox = 2131296413;
        public static final int chronometer = 2131296418;
        public static final int container = 2131296432;
        public static final int contentPanel = 2131296433;
        public static final int coordinator = 2131296435;
        public static final int custom = 2131296439;
        public static final int customPanel = 2131296440;
        public static final int dark = 2131296441;
        public static final int decor_content_parent = 2131296442;
        public static final int default_activity_button = 2131296443;
        public static final int design_bottom_sheet = 2131296449;
        public static final int design_menu_item_action_area = 2131296450;
        /**
         * The same name appears in LayoutIds with the value 2131427397; callers must qualify it by
         * group, and statically importing the members of both classes makes the bare name
         * ambiguous.
         */
        public static final int design_menu_item_action_area_stub = 2131296451;
        public static final int design_menu_item_text = 2131296452;
        public static final int design_navigation_view = 2131296453;
        public static final int edit_query = 2131296470;
        public static final int end = 2131296484;
        public static final int end_padder = 2131296485;
        public static final int expand_activities_button = 2131296491;
        public static final int expanded_menu = 2131296492;
        public static final int fill = 2131296512;
        public static final int fixed = 2131296515;
        public static final int forever = 2131296522;
        public static final int ghost_view = 2131296527;
        public static final int home = 2131296549;
        public static final int icon = 2131296554;
        public static final int icon_group = 2131296555;
        public static final int icon_only = 2131296556;
        public static final int image = 2131296558;
        public static final int info = 2131296563;
        public static final int italic = 2131296570;
        public static final int item_container = 2131296572;
        public static final int item_touch_helper_previous_elevation = 2131296581;
        public static final int largeLabel = 2131296585;
        public static final int left = 2131296586;
        public static final int light = 2131296587;
        public static final int line1 = 2131296588;
        public static final int line3 = 2131296589;
        public static final int listMode = 2131296593;
        public static final int list_item = 2131296595;
        public static final int masked = 2131296624;
        public static final int media_actions = 2131296628;
        public static final int message = 2131296631;
        public static final int mini = 2131296634;
        public static final int multiply = 2131296639;
        public static final int navigation_header_container = 2131296640;
        public static final int none = 2131296650;
        public static final int normal = 2131296651;
        public static final int notification_background = 2131296658;
        public static final int notification_main_column = 2131296659;
        public static final int notification_main_column_container = 2131296660;
        public static final int parallax = 2131296668;
        public static final int parentPanel = 2131296670;
        public static final int parent_matrix = 2131296671;
        public static final int pin = 2131296676;
        public static final int progressBar1 = 2131296681;
        public static final int progress_circular = 2131296682;
        public static final int progress_horizontal = 2131296683;
        public static final int radio = 2131296696;
        public static final int right = 2131296726;
        public static final int right_icon = 2131296727;
        public static final int right_side = 2131296728;
        public static final int save_image_matrix = 2131296734;
        public static final int save_non_transition_alpha = 2131296735;
        public static final int save_scale_type = 2131296736;
        public static final int screen = 2131296740;
        public static final int scrollIndicatorDown = 2131296742;
        public static final int scrollIndicatorUp = 2131296743;
        public static final int scrollView = 2131296744;
        public static final int scrollable = 2131296745;
        public static final int search_badge = 2131296746;
        public static final int search_bar = 2131296747;
        public static final int search_button = 2131296748;
        public static final int search_close_btn = 2131296749;
        public static final int search_edit_frame = 2131296750;
        public static final int search_go_btn = 2131296751;
        public static final int search_mag_icon = 2131296752;
        public static final int search_plate = 2131296753;
        public static final int search_src_text = 2131296754;
        public static final int search_voice_btn = 2131296755;
        public static final int select_dialog_listview = 2131296756;
        public static final int shortcut = 2131296765;
        public static final int smallLabel = 2131296774;
        public static final int snackbar_action = 2131296785;
        public static final int snackbar_text = 2131296786;
        public static final int spacer = 2131296795;
        public static final int split_action_bar = 2131296796;
        public static final int src_atop = 2131296799;
        public static final int src_in = 2131296800;
        public static final int src_over = 2131296801;
        public static final int standard = 2131296802;
        public static final int start = 2131296803;
        public static final int status_bar_latest_event_content = 2131296808;
        public static final int submenuarrow = 2131296819;
        public static final int submit_area = 2131296820;
        public static final int tabMode = 2131296831;
        public static final int tag_transition_group = 2131296834;
        public static final int text = 2131296837;
        public static final int text2 = 2131296838;
        public static final int textSpacerNoButtons = 2131296839;
        public static final int textSpacerNoTitle = 2131296840;
        public static final int textView1 = 2131296841;
        public static final int textView2 = 2131296842;
        public static final int textView3 = 2131296843;
        public static final int text_input_password_toggle = 2131296847;
        public static final int textinput_counter = 2131296848;
        public static final int textinput_error = 2131296849;
        public static final int time = 2131296850;
        public static final int title = 2131296851;
        public static final int titleDividerNoCustom = 2131296852;
        public static final int title_template = 2131296854;
        public static final int top = 2131296858;
        public static final int topPanel = 2131296861;
        public static final int touch_outside = 2131296863;
        public static final int transition_current_scene = 2131296864;
        public static final int transition_layout_save = 2131296865;
        public static final int transition_position = 2131296866;
        public static final int transition_scene_layoutid_cache = 2131296867;
        public static final int transition_transform = 2131296868;
        public static final int uniform = 2131296870;
        public static final int up = 2131296872;
        public static final int view_offset_helper = 2131296880;
        public static final int visible = 2131296882;
        public static final int wide = 2131296886;
        /**
         * Highest literal in this group. Integer.MAX_VALUE is 2147483647, so adding more than
         * 16186750 to this value wraps to a negative int; treat these values as keys, not numbers
         * to compute with.
         */
        public static final int wrap_content = 2131296897;

        /**
         * Blank final assigned once in the static block, so unlike the literal fields it is not a
         * constant variable: javac does not copy its value into callers, reading it triggers
         * initialization of ViewIds, and it cannot serve as a switch case label. A changed value
         * here reaches callers without recompiling them.
         */
        public static final int helpicon;

        /**
         * Its value 2131296542 is one more than helpicon's, and the pair falls between ghost_view
         * and home numerically, so for the static-block fields declaration order does not follow
         * value order.
         */
        public static final int helptext;

        /**
         * Like the two fields above, it must be assigned exactly once in the static block; Java
         * rejects a blank static final that is left unassigned or assigned twice.
         */
        public static final int item_main;

        static {
            // Runs once, when ViewIds is first initialized, such as on the first read of one of
            // these three fields; reading a literal constant does not trigger it because its value
            // is inlined.
            helpicon = 2131296541;
            helptext = 2131296542;
            item_main = 2131296577;
        }
    }

    /**
     * Values here span 2131623937 to 2131624698, above both other groups, and literal entries rise
     * in declaration order. Since no group's range overlaps another's, a value from one group
     * never equals a value from another, static-block fields included.
     */
    public static final class StringIds {
        /**
         * Lowest value in this group; further down, app_name at 2131623993 sits 28 above
         * abc_toolbar_collapse_description at 2131623965.
         */
        public static final int abc_action_bar_home_description = 2131623937;
        public static final int abc_action_bar_up_description = 2131623938;
        public static final int abc_action_menu_overflow_description = 2131623939;
        public static final int abc_action_mode_done = 2131623940;
        public static final int abc_activity_chooser_view_see_all = 2131623941;
        public static final int abc_activitychooserview_choose_application = 2131623942;
        public static final int abc_capital_off = 2131623943;
        public static final int abc_capital_on = 2131623944;
        public static final int abc_font_family_body_1_material = 2131623945;
        public static final int abc_font_family_body_2_material = 2131623946;
        public static final int abc_font_family_button_material = 2131623947;
        public static final int abc_font_family_caption_material = 2131623948;
        public static final int abc_font_family_display_1_material = 2131623949;
        public static final int abc_font_family_display_2_material = 2131623950;
        public static final int abc_font_family_display_3_material = 2131623951;
        public static final int abc_font_family_display_4_material = 2131623952;
        public static final int abc_font_family_headline_material = 2131623953;
        public static final int abc_font_family_menu_material = 2131623954;
        public static final int abc_font_family_subhead_material = 2131623955;
        public static final int abc_font_family_title_material = 2131623956;
        public static final int abc_search_hint = 2131623957;
        public static final int abc_searchview_description_clear = 2131623958;
        public static final int abc_searchview_description_query = 2131623959;
        public static final int abc_searchview_description_search = 2131623960;
        public static final int abc_searchview_description_submit = 2131623961;
        public static final int abc_searchview_description_voice = 2131623962;
        public static final int abc_shareactionprovider_share_with = 2131623963;
        public static final int abc_shareactionprovider_share_with_application = 2131623964;
        public static final int abc_toolbar_collapse_description = 2131623965;
        public static final int app_name = 2131623993;
        public static final int appbar_scrolling_view_behavior = 2131623994;
        public static final int back = 2131624000;
        public static final int bluetooth = 2131624007;
        public static final int bottom_sheet_behavior = 2131624008;
        public static final int canceled = 2131624017;
        public static final int character_counter_pattern = 2131624018;
        /**
         * The common_ entries from here through common_signin_button_text_long take the 18
         * consecutive values 2131624047 to 2131624064.
         */
        public static final int common_google_play_services_enable_button = 2131624047;
        public static final int common_google_play_services_enable_text = 2131624048;
        public static final int common_google_play_services_enable_title = 2131624049;
        public static final int common_google_play_services_install_button = 2131624050;
        public static final int common_google_play_services_install_text = 2131624051;
        public static final int common_google_play_services_install_title = 2131624052;
        public static final int common_google_play_services_notification_channel_name = 2131624053;
        public static final int common_google_play_services_notification_ticker = 2131624054;
        public static final int common_google_play_services_unknown_issue = 2131624055;
        public static final int common_google_play_services_unsupported_text = 2131624056;
        public static final int common_google_play_services_update_button = 2131624057;
        public static final int common_google_play_services_update_text = 2131624058;
        public static final int common_google_play_services_update_title = 2131624059;
        public static final int common_google_play_services_updating_text = 2131624060;
        public static final int common_google_play_services_wear_update_text = 2131624061;
        public static final int common_open_on_phone = 2131624062;
        public static final int common_signin_button_text = 2131624063;
        public static final int common_signin_button_text_long = 2131624064;
        public static final int download_finished = 2131624125;
        public static final int error = 2131624139;
        public static final int generic_failure = 2131624223;
        public static final int goodbye = 2131624229;
        public static final int hello = 2131624235;
        public static final int no = 2131624334;
        public static final int no_service = 2131624339;
        public static final int password_toggle_content_description = 2131624364;
        public static final int path_password_eye = 2131624365;
        public static final int path_password_eye_mask_strike_through = 2131624366;
        public static final int path_password_eye_mask_visible = 2131624367;
        public static final int path_password_strike_through = 2131624368;
        public static final int salienteye_app_name_eng = 2131624538;
        public static final int search_menu_title = 2131624548;
        public static final int sms_delivered = 2131624588;
        public static final int sms_not_delivered = 2131624590;
        public static final int sms_sent = 2131624591;
        public static final int status_bar_notification_info_overflow = 2131624610;
        public static final int thanks = 2131624630;
        public static final int warning = 2131624682;
        /**
         * Highest value in all three groups; Integer.MAX_VALUE minus 2131624698 leaves 15858949,
         * the least headroom of any field here.
         */
        public static final int yes = 2131624698;

        /**
         * Assigned in the static block below; its value 2131623990 falls between
         * abc_toolbar_collapse_description and app_name, filling part of that gap rather than
         * extending the range.
         */
        public static final int android_app_settings;

        /**
         * Set to 2131624082, between common_signin_button_text_long at 2131624064 and
         * download_finished at 2131624125; as a non-constant it cannot label a switch case, so a
         * comparison against it needs an if test.
         */
        public static final int deny_permission_btn;

        /**
         * This value, 2131624371, and the next field's 2131624376 both lie between
         * path_password_strike_through at 2131624368 and salienteye_app_name_eng at 2131624538.
         */
        public static final int permission_required;

        public static final int please_enable_permission_in_settings;

        static {
            // Runs once when StringIds is initialized; each of the four blank finals needs exactly
            // one assignment here or the class fails to compile.
            android_app_settings = 2131623990;
            deny_permission_btn = 2131624082;
            permission_required = 2131624371;
            please_enable_permission_in_settings = 2131624376;
        }
    }

    /**
     * Literal values rise from 2131427328 to 2131427497, above the view range and below the string
     * range. The abc_ entries take the 27 consecutive values 2131427328 to 2131427354.
     */
    public static final class LayoutIds {
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * The design_ entries take 14 consecutive values, 2131427391 to 2131427404, starting 37
         * above abc_tooltip.
         */
        public static final int design_bottom_navigation_item = 2131427391;
        public static final int design_bottom_sheet_dialog = 2131427392;
        public static final int design_layout_snackbar = 2131427393;
        public static final int design_layout_snackbar_include = 2131427394;
        public static final int design_layout_tab_icon = 2131427395;
        public static final int design_layout_tab_text = 2131427396;
        /**
         * Shares its name with ViewIds.design_menu_item_action_area (2131296450) but not its
         * value; both are plain int, so passing one where the other belongs still compiles, and
         * only the qualifying class tells them apart.
         */
        public static final int design_menu_item_action_area = 2131427397;
        public static final int design_navigation_item = 2131427398;
        public static final int design_navigation_item_header = 2131427399;
        public static final int design_navigation_item_separator = 2131427400;
        public static final int design_navigation_item_subheader = 2131427401;
        public static final int design_navigation_menu = 2131427402;
        public static final int design_navigation_menu_item = 2131427403;
        public static final int design_text_input_password_icon = 2131427404;
        public static final int my_activity = 2131427456;
        /**
         * The notification_ entries run from 2131427458 to 2131427472 without a break, 15 values
         * in all.
         */
        public static final int notification_action = 2131427458;
        public static final int notification_action_tombstone = 2131427459;
        public static final int notification_media_action = 2131427460;
        public static final int notification_media_cancel_action = 2131427461;
        public static final int notification_template_big_media = 2131427462;
        public static final int notification_template_big_media_custom = 2131427463;
        public static final int notification_template_big_media_narrow = 2131427464;
        public static final int notification_template_big_media_narrow_custom = 2131427465;
        public static final int notification_template_custom_big = 2131427466;
        public static final int notification_template_icon_group = 2131427467;
        public static final int notification_template_lines_media = 2131427468;
        public static final int notification_template_media = 2131427469;
        public static final int notification_template_media_custom = 2131427470;
        public static final int notification_template_part_chronometer = 2131427471;
        public static final int notification_template_part_time = 2131427472;
        public static final int select_dialog_item_material = 2131427485;
        public static final int select_dialog_multichoice_material = 2131427486;
        public static final int select_dialog_singlechoice_material = 2131427487;
        public static final int support_simple_spinner_dropdown_item = 2131427494;
        /**
         * Highest literal in this group; every layout value, static-block fields included, stays
         * below 2131623937, the lowest string value.
         */
        public static final int update_activity = 2131427497;

        /**
         * Blank final set in the static block; its value 2131427449 lies between
         * design_text_input_password_icon at 2131427404 and my_activity at 2131427456.
         */
        public static final int menu_item;

        /**
         * Set to 2131427489, between select_dialog_singlechoice_material at 2131427487 and
         * support_simple_spinner_dropdown_item at 2131427494; it is read at run time, so
         * rebuilding only this class still gives callers a changed value.
         */
        public static final int simple_progress_spinner_layout;

        static {
            // The first read of either field runs this block once, as the JVM initializes
            // LayoutIds, before the read returns.
            menu_item = 2131427449;
            simple_progress_spinner_layout = 2131427489;
        }
    }
}
