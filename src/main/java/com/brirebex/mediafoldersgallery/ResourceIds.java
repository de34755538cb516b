/*
 * Collects Android resource ids as int constants under two nested holder classes, one for layouts
 * and one for views, so callers such as GalleryAdapter write ResourceIds.LayoutIds and
 * ResourceIds.ViewIds. Four layout entries read their values from the generated R class; every
 * other entry is an int literal marked with a support annotation. Nothing here is computed at run
 * time, and no entry is ever reassigned.
 */
package com.brirebex.mediafoldersgallery;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

/**
 * Holds no state of its own and only serves as a namespace for LayoutIds and ViewIds.
 */
public final class ResourceIds
{
    /**
     * Values meant for LayoutInflater.inflate and similar calls that take a layout resource id.
     */
    public final static class LayoutIds
    {
    	/**
    	 * These four take their values from R.layout, so they follow whatever id the resource
    	 * build gives each layout, unlike the literal entries below.
    	 */
    	public final static int activity_folder_gallery = R.layout.activity_folder_gallery;
    	public final static int activity_folders = R.layout.activity_folders;
		public final static int folder_item = R.layout.folder_item;
		/**
		 * GalleryAdapter.onCreateViewHolder inflates this layout for every thumbnail row.
		 */
		public final static int img_gallery_thumbnail = R.layout.img_gallery_thumbnail;

		@LayoutRes
		public final static int abc_action_bar_title_item = 2131427328;

		/**
		 * Like the previous entry, this value is exactly one more than the one before it.
		 */
		@LayoutRes
		public final static int abc_action_bar_up_container = 2131427329;

		@LayoutRes
		public final static int abc_action_menu_item_layout = 2131427330;

		@LayoutRes
		public final static int abc_action_menu_layout = 2131427331;

		@LayoutRes
		public final static int abc_action_mode_bar = 2131427332;

		@LayoutRes
		public final static int abc_action_mode_close_item_material = 2131427333;

		@LayoutRes
		public final static int abc_activity_chooser_view = 2131427334;

		@LayoutRes
		public final static int abc_activity_chooser_view_list_item = 2131427335;

		/**
		 * The abc_ entries run in consecutive order by one, in declaration order, from 2131427328
		 * up to 2131427354.
		 */
		@LayoutRes
		public final static int abc_alert_dialog_button_bar_material = 2131427336;

		@LayoutRes
		public final static int abc_alert_dialog_material = 2131427337;

		@LayoutRes
		public final static int abc_alert_dialog_title_material = 2131427338;

		@LayoutRes
		public final static int abc_dialog_title_material = 2131427339;

		@LayoutRes
		public final static int abc_expanded_menu_layout = 2131427340;

		@LayoutRes
		public final static int abc_list_menu_item_checkbox = 2131427341;

		@LayoutRes
		public final static int abc_list_menu_item_icon = 2131427342;

		@LayoutRes
		public final static int abc_list_menu_item_layout = 2131427343;

		@LayoutRes
		public final static int abc_list_menu_item_radio = 2131427344;

		@LayoutRes
		public final static int abc_popup_menu_header_item_layout = 2131427345;

		@LayoutRes
		public final static int abc_popup_menu_item_layout = 2131427346;

		@LayoutRes
		public final static int abc_screen_content_include = 2131427347;

		@LayoutRes
		public final static int abc_screen_simple = 2131427348;

		@LayoutRes
		public final static int abc_screen_simple_overlay_action_mode = 2131427349;

		@LayoutRes
		public final static int abc_screen_toolbar = 2131427350;

		@LayoutRes
		public final static int abc_search_dropdown_item_icons_2line = 2131427351;

		@LayoutRes
		public final static int abc_search_view = 2131427352;

		@LayoutRes
		public final static int abc_select_dialog_material = 2131427353;

		/**
		 * abc_tooltip, at 2131427354, is the last of the consecutive abc_ run.
		 */
		@LayoutRes
		public final static int abc_tooltip = 2131427354;

		/**
		 * The design_ entries start again at 2131427391 after a gap and run consecutively through
		 * 2131427404.
		 */
		@LayoutRes
		public final static int design_bottom_navigation_item = 2131427391;

		@LayoutRes
		public final static int design_bottom_sheet_dialog = 2131427392;

		@LayoutRes
		public final static int design_layout_snackbar = 2131427393;

		@LayoutRes
		public final static int design_layout_snackbar_include = 2131427394;

		@LayoutRes
		public final static int design_layout_tab_icon = 2131427395;

		@LayoutRes
		public final static int design_layout_tab_text = 2131427396;

		@LayoutRes
		public final static int design_menu_item_action_area = 2131427397;

		@LayoutRes
		public final static int design_navigation_item = 2131427398;

		@LayoutRes
		public final static int design_navigation_item_header = 2131427399;

		@LayoutRes
		public final static int design_navigation_item_separator = 2131427400;

		@LayoutRes
		public final static int design_navigation_item_subheader = 2131427401;

		@LayoutRes
		public final static int design_navigation_menu = 2131427402;

		@LayoutRes
		public final static int design_navigation_menu_item = 2131427403;

		/**
		 * design_text_input_password_icon, at 2131427404, ends the design_ run.
		 */
		@LayoutRes
		public final static int design_text_input_password_icon = 2131427404;

		/**
		 * From here the values keep ascending in declaration order, but with gaps between some
		 * neighbours.
		 */
		@LayoutRes
		public final static int menu_item = 2131427449;

		@LayoutRes
		public final static int my_activity = 2131427456;

		/**
		 * The notification_ entries run consecutively from 2131427458 to 2131427472.
		 */
		@LayoutRes
		public final static int notification_action = 2131427458;

		@LayoutRes
		public final static int notification_action_tombstone = 2131427459;

		@LayoutRes
		public final static int notification_media_action = 2131427460;

		@LayoutRes
		public final static int notification_media_cancel_action = 2131427461;

		@LayoutRes
		public final static int notification_template_big_media = 2131427462;

		@LayoutRes
		public final static int notification_template_big_media_custom = 2131427463;

		@LayoutRes
		public final static int notification_template_big_media_narrow = 2131427464;

		@LayoutRes
		public final static int notification_template_big_media_narrow_custom = 2131427465;

		@LayoutRes
		public final static int notification_template_custom_big = 2131427466;

		@LayoutRes
		public final static int notification_template_icon_group = 2131427467;

		@LayoutRes
		public final static int notification_template_lines_media = 2131427468;

		@LayoutRes
		public final static int notification_template_media = 2131427469;

		@LayoutRes
		public final static int notification_template_media_custom = 2131427470;

		@LayoutRes
		public final static int notification_template_part_chronometer = 2131427471;

		/**
		 * notification_template_part_time, at 2131427472, closes the notification_ run.
		 */
		@LayoutRes
		public final static int notification_template_part_time = 2131427472;

		/**
		 * The three select_dialog_ entries sit consecutively at 2131427485 to 2131427487.
		 */
		@LayoutRes
		public final static int select_dialog_item_material = 2131427485;

		@LayoutRes
		public final static int select_dialog_multichoice_material = 2131427486;

		@LayoutRes
		public final static int select_dialog_singlechoice_material = 2131427487;

		@LayoutRes
		public final static int simple_progress_spinner_layout = 2131427489;

		@LayoutRes
		public final static int support_simple_spinner_dropdown_item = 2131427494;

		/**
		 * Last layout entry, and the highest layout value in the table, at 2131427497.
		 */
		@LayoutRes
		public final static int update_activity = 2131427497;


    }

    /**
     * Values meant for findViewById and other calls that take a view id; GalleryAdapter's
     * ThumbnailHolder looks up iv_thumbnail with one of them.
     */
    public final static class ViewIds
    {
    	@IdRes
		public final static int action0 = 2131296288;

		/**
		 * The view ids ascend in declaration order, from 2131296288 here to 2131296897 for the
		 * last entry.
		 */
		@IdRes
		public final static int action_bar = 2131296289;

		@IdRes
		public final static int action_bar_activity_content = 2131296290;

		@IdRes
		public final static int action_bar_container = 2131296291;

		@IdRes
		public final static int action_bar_root = 2131296292;

		@IdRes
		public final static int action_bar_spinner = 2131296293;

		@IdRes
		public final static int action_bar_subtitle = 2131296294;

		@IdRes
		public final static int action_bar_title = 2131296295;

		@IdRes
		public final static int action_container = 2131296296;

		@IdRes
		public final static int action_context_bar = 2131296297;

		@IdRes
		public final static int action_divider = 2131296298;

		@IdRes
		public final static int action_image = 2131296299;

		@IdRes
		public final static int action_menu_divider = 2131296300;

		@IdRes
		public final static int action_menu_presenter = 2131296301;

		@IdRes
		public final static int action_mode_bar = 2131296302;

		@IdRes
		public final static int action_mode_bar_stub = 2131296303;

		@IdRes
		public final static int action_mode_close_button = 2131296304;

		@IdRes
		public final static int action_text = 2131296305;

		/**
		 * action0 through actions run consecutively from 2131296288 to 2131296306.
		 */
		@IdRes
		public final static int actions = 2131296306;

		/**
		 * After actions the sequence skips values, and gaps recur between many later entries.
		 */
		@IdRes
		public final static int activity_chooser_view_content = 2131296309;

		@IdRes
		public final static int add = 2131296310;

		@IdRes
		public final static int adjust_height = 2131296326;

		@IdRes
		public final static int adjust_width = 2131296327;

		@IdRes
		public final static int alertTitle = 2131296334;

		@IdRes
		public final static int async = 2131296353;

		@IdRes
		public final static int auto = 2131296354;

		@IdRes
		public final static int blocking = 2131296365;

		@IdRes
		public final static int bottom = 2131296367;

		@IdRes
		public final static int buttonPanel = 2131296389;

		@IdRes
		public final static int cancel_action = 2131296399;

		@IdRes
		public final static int center = 2131296401;

		@IdRes
		public final static int checkbox = 2131296413;

		@IdRes
		public final static int chkbox = 2131296415;

		@IdRes
		public final static int chronometer = 2131296418;

		@IdRes
		public final static int container = 2131296432;

		@IdRes
		public final static int contentPanel = 2131296433;

		@IdRes
		public final static int content_container = 2131296434;

		@IdRes
		public final static int coordinator = 2131296435;

		@IdRes
		public final static int custom = 2131296439;

		@IdRes
		public final static int customPanel = 2131296440;

		@IdRes
		public final static int dark = 2131296441;

		@IdRes
		public final static int decor_content_parent = 2131296442;

		@IdRes
		public final static int default_activity_button = 2131296443;

		@IdRes
		public final static int deleteBtn = 2131296447;

		/**
		 * The design_ view ids run consecutively from 2131296449 to 2131296453.
		 */
		@IdRes
		public final static int design_bottom_sheet = 2131296449;

		@IdRes
		public final static int design_menu_item_action_area = 2131296450;

		@IdRes
		public final static int design_menu_item_action_area_stub = 2131296451;

		@IdRes
		public final static int design_menu_item_text = 2131296452;

		@IdRes
		public final static int design_navigation_view = 2131296453;

		@IdRes
		public final static int edit_query = 2131296470;

		@IdRes
		public final static int end = 2131296484;

		@IdRes
		public final static int end_padder = 2131296485;

		@IdRes
		public final static int expand_activities_button = 2131296491;

		@IdRes
		public final static int expanded_menu = 2131296492;

		@IdRes
		public final static int fill = 2131296512;

		@IdRes
		public final static int fixed = 2131296515;

		/**
		 * The folder_ entries run consecutively from 2131296516 to 2131296521.
		 */
		@IdRes
		public final static int folder_date = 2131296516;

		@IdRes
		public final static int folder_icon = 2131296517;

		@IdRes
		public final static int folder_img = 2131296518;

		@IdRes
		public final static int folder_name = 2131296519;

		@IdRes
		public final static int folder_title = 2131296520;

		@IdRes
		public final static int folders_list = 2131296521;

		@IdRes
		public final static int forever = 2131296522;

		@IdRes
		public final static int ghost_view = 2131296527;

		@IdRes
		public final static int gone = 2131296528;

		@IdRes
		public final static int helpicon = 2131296541;

		@IdRes
		public final static int helptext = 2131296542;

		@IdRes
		public final static int hint_subtext_view = 2131296546;

		@IdRes
		public final static int home = 2131296549;

		@IdRes
		public final static int icon = 2131296554;

		@IdRes
		public final static int icon_group = 2131296555;

		@IdRes
		public final static int icon_only = 2131296556;

		@IdRes
		public final static int image = 2131296558;

		@IdRes
		public final static int info = 2131296563;

		@IdRes
		public final static int invisible = 2131296569;

		@IdRes
		public final static int italic = 2131296570;

		@IdRes
		public final static int item_container = 2131296572;

		@IdRes
		public final static int item_main = 2131296577;

		@IdRes
		public final static int item_text_container = 2131296579;

		@IdRes
		public final static int item_touch_helper_previous_elevation = 2131296581;

		/**
		 * ThumbnailHolder passes this id to findViewById on each inflated img_gallery_thumbnail
		 * row; if it matched no view there, the holder's thumbnail field would be null and binding
		 * would have no view to load the image into.
		 */
		@IdRes
		public final static int iv_thumbnail = 2131296582;

		@IdRes
		public final static int largeLabel = 2131296585;

		@IdRes
		public final static int left = 2131296586;

		@IdRes
		public final static int light = 2131296587;

		@IdRes
		public final static int line1 = 2131296588;

		@IdRes
		public final static int line3 = 2131296589;

		@IdRes
		public final static int listMode = 2131296593;

		@IdRes
		public final static int list_item = 2131296595;

		@IdRes
		public final static int masked = 2131296624;

		@IdRes
		public final static int media_actions = 2131296628;

		@IdRes
		public final static int message = 2131296631;

		@IdRes
		public final static int mini = 2131296634;

		@IdRes
		public final static int multiply = 2131296639;

		@IdRes
		public final static int navigation_header_container = 2131296640;

		@IdRes
		public final static int none = 2131296650;

		@IdRes
		public final static int normal = 2131296651;

		/**
		 * The three notification_ view ids run consecutively from 2131296658 to 2131296660.
		 */
		@IdRes
		public final static int notification_background = 2131296658;

		@IdRes
		public final static int notification_main_column = 2131296659;

		@IdRes
		public final static int notification_main_column_container = 2131296660;

		@IdRes
		public final static int packed = 2131296665;

		@IdRes
		public final static int parallax = 2131296668;

		@IdRes
		public final static int parent = 2131296669;

		@IdRes
		public final static int parentPanel = 2131296670;

		@IdRes
		public final static int parent_matrix = 2131296671;

		@IdRes
		public final static int percent = 2131296672;

		@IdRes
		public final static int pin = 2131296676;

		@IdRes
		public final static int progressBar1 = 2131296681;

		@IdRes
		public final static int progress_circular = 2131296682;

		@IdRes
		public final static int progress_horizontal = 2131296683;

		@IdRes
		public final static int radio = 2131296696;

		@IdRes
		public final static int recycler_view = 2131296714;

		@IdRes
		public final static int right = 2131296726;

		@IdRes
		public final static int right_icon = 2131296727;

		@IdRes
		public final static int right_side = 2131296728;

		/**
		 * The save_ entries run consecutively from 2131296734 to 2131296736.
		 */
		@IdRes
		public final static int save_image_matrix = 2131296734;

		@IdRes
		public final static int save_non_transition_alpha = 2131296735;

		@IdRes
		public final static int save_scale_type = 2131296736;

		@IdRes
		public final static int screen = 2131296740;

		@IdRes
		public final static int scrollIndicatorDown = 2131296742;

		@IdRes
		public final static int scrollIndicatorUp = 2131296743;

		@IdRes
		public final static int scrollView = 2131296744;

		@IdRes
		public final static int scrollable = 2131296745;

		/**
		 * The search_ entries run consecutively from 2131296746 to 2131296755, and
		 * select_dialog_listview follows directly at 2131296756.
		 */
		@IdRes
		public final static int search_badge = 2131296746;

		@IdRes
		public final static int search_bar = 2131296747;

		@IdRes
		public final static int search_button = 2131296748;

		@IdRes
		public final static int search_close_btn = 2131296749;

		@IdRes
		public final static int search_edit_frame = 2131296750;

		@IdRes
		public final static int search_go_btn = 2131296751;

		@IdRes
		public final static int search_mag_icon = 2131296752;

		@IdRes
		public final static int search_plate = 2131296753;

		@IdRes
		public final static int search_src_text = 2131296754;

		@IdRes
		public final static int search_voice_btn = 2131296755;

		@IdRes
		public final static int select_dialog_listview = 2131296756;

		@IdRes
		public final static int shortcut = 2131296765;

		@IdRes
		public final static int smallLabel = 2131296774;

		/**
		 * snackbar_action and snackbar_text sit next to each other at 2131296785 and 2131296786.
		 */
		@IdRes
		public final static int snackbar_action = 2131296785;

		@IdRes
		public final static int snackbar_text = 2131296786;

		@IdRes
		public final static int spacer = 2131296795;

		@IdRes
		public final static int split_action_bar = 2131296796;

		@IdRes
		public final static int spread = 2131296797;

		@IdRes
		public final static int spread_inside = 2131296798;

		/**
		 * The src_ entries run consecutively from 2131296799 to 2131296801.
		 */
		@IdRes
		public final static int src_atop = 2131296799;

		@IdRes
		public final static int src_in = 2131296800;

		@IdRes
		public final static int src_over = 2131296801;

		@IdRes
		public final static int standard = 2131296802;

		@IdRes
		public final static int start = 2131296803;

		@IdRes
		public final static int status_bar_latest_event_content = 2131296808;

		@IdRes
		public final static int submenuarrow = 2131296819;

		@IdRes
		public final static int submit_area = 2131296820;

		@IdRes
		public final static int swipe_refresh_layout = 2131296823;

		@IdRes
		public final static int tabMode = 2131296831;

		@IdRes
		public final static int tag_transition_group = 2131296834;

		/**
		 * text through textView3 form one consecutive run, from 2131296837 to 2131296843.
		 */
		@IdRes
		public final static int text = 2131296837;

		@IdRes
		public final static int text2 = 2131296838;

		@IdRes
		public final static int textSpacerNoButtons = 2131296839;

		@IdRes
		public final static int textSpacerNoTitle = 2131296840;

		@IdRes
		public final static int textView1 = 2131296841;

		@IdRes
		public final static int textView2 = 2131296842;

		@IdRes
		public final static int textView3 = 2131296843;

		@IdRes
		public final static int text_input_password_toggle = 2131296847;

		/**
		 * textinput_counter and textinput_error directly follow text_input_password_toggle, at
		 * 2131296848 and 2131296849.
		 */
		@IdRes
		public final static int textinput_counter = 2131296848;

		@IdRes
		public final static int textinput_error = 2131296849;

		@IdRes
		public final static int time = 2131296850;

		@IdRes
		public final static int title = 2131296851;

		@IdRes
		public final static int titleDividerNoCustom = 2131296852;

		@IdRes
		public final static int title_template = 2131296854;

		@IdRes
		public final static int top = 2131296858;

		@IdRes
		public final static int topPanel = 2131296861;

		@IdRes
		public final static int touch_outside = 2131296863;

		/**
		 * The transition_ entries run consecutively from 2131296864 to 2131296868.
		 */
		@IdRes
		public final static int transition_current_scene = 2131296864;

		@IdRes
		public final static int transition_layout_save = 2131296865;

		@IdRes
		public final static int transition_position = 2131296866;

		@IdRes
		public final static int transition_scene_layoutid_cache = 2131296867;

		@IdRes
		public final static int transition_transform = 2131296868;

		@IdRes
		public final static int uniform = 2131296870;

		@IdRes
		public final static int up = 2131296872;

		@IdRes
		public final static int view_offset_helper = 2131296880;

		@IdRes
		public final static int visible = 2131296882;

		@IdRes
		public final static int wide = 2131296886;

		@IdRes
		public final static int wrap = 2131296896;

		/**
		 * Last view id, and the highest value in ViewIds.
		 */
		@IdRes
		public final static int wrap_content = 2131296897;
    }

}
