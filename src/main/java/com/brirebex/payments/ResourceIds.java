/*
 * Holds a fixed table of named int constants, grouped in the nested StringIds class, which other
 * code reads by name; nothing here has methods or changeable state. Most fields get their values
 * where they are declared, so they are compile-time constants that the Java compiler copies into
 * each class that uses them. The last eleven fields are blank finals that the static block at the
 * end fills in, so they stay ordinary static fields that are read at run time. Across both groups
 * the names run alphabetically and the values rise with them, and no two fields share a value.
 */
package com.brirebex.payments;

/**
 * ResourceIds declares no fields or methods of its own and is final, so it cannot be subclassed;
 * it serves only as the outer name for StringIds, which means callers write ResourceIds.StringIds
 * followed by the field name, or import the nested class directly.
 */
public final class ResourceIds {
    /**
     * A static nested class, so its fields need no ResourceIds instance. Every field in it is
     * public static final int. They fall into two groups: those given a literal in their
     * declaration, and the blank finals declared after them and set in the static block. The split
     * matters because only the first group are constant variables in the Java sense, and that
     * changes how callers compile against them.
     */
    public static final class StringIds {

        /**
         * A leading underscore is a legal start for a Java identifier. Because the underscore
         * comes before lowercase letters in character order, this name sorts ahead of every abc_
         * name, matching its place as the smallest value in the class. Because it is initialized
         * with a literal, a caller's compiled class stores the number itself rather than a
         * reference to this field. Changing the value here therefore has no effect on
         * already-compiled callers until they are rebuilt.
         */
        public static final int _email_not_authenticated = 2131623936;
        /**
         * The abc_ fields from here to abc_toolbar_collapse_description take consecutive values,
         * each one more than the last. For example, abc_capital_off is 2131623943 and
         * abc_capital_on is 2131623944. Nothing in this class derives one value from another, so
         * each field has to be referenced by its own name.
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
        /**
         * The values skip from 2131623966 here to 2131623971 for advocate, leaving four integers
         * in between that no field in this class holds. Gaps like this recur throughout the list,
         * so arithmetic that steps from one field's value to the next would land on numbers with
         * no name here.
         */
        public static final int about_version = 2131623966;
        public static final int advocate = 2131623971;
        public static final int advocateItems_give_us_feedback = 2131623972;
        public static final int advocateItems_like_us_on_facebook = 2131623973;
        public static final int advocateItems_rate_us = 2131623974;
        public static final int advocateItems_share = 2131623975;
        public static final int already_rated = 2131623987;
        public static final int already_shared = 2131623988;
        public static final int android_app_settings = 2131623990;
        /**
         * From already_rated at 2131623987 through the next few fields the steps are uneven (+1,
         * +2, +3, +1, +1), which again shows the values are ordered but not dense.
         */
        public static final int app_name = 2131623993;
        public static final int appbar_scrolling_view_behavior = 2131623994;
        public static final int approved_ids = 2131623995;
        public static final int auth_token_expiration = 2131623997;
        public static final int authenticate_email = 2131623998;
        public static final int authentication_mail_resent_successfully = 2131623999;
        /**
         * This value, 2131624000, follows authentication_mail_resent_successfully at 2131623999,
         * so ascending order holds across the point where the trailing digits roll over.
         */
        public static final int back = 2131624000;
        public static final int background_data_is_off_please_turn_it_on_before_proceeding = 2131624002;
        public static final int bad_username_or_password = 2131624003;
        public static final int bluetooth = 2131624007;
        public static final int bottom_sheet_behavior = 2131624008;
        public static final int camera_permision_rational = 2131624012;
        public static final int canceled = 2131624017;
        public static final int character_counter_pattern = 2131624018;
        public static final int checking_netwrok_connection_ = 2131624019;
        public static final int client_auth_token = 2131624023;
        public static final int client_username = 2131624024;
        public static final int close_eye = 2131624025;
        public static final int code_not_set = 2131624026;
        /**
         * The common_ fields from here through common_signin_button_text_long occupy eighteen
         * consecutive values, 2131624047 to 2131624064. They come after a jump from code_not_set
         * at 2131624026, which leaves twenty unassigned integers between the two.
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
        public static final int connecting_ = 2131624065;
        public static final int contact_mail = 2131624068;
        /**
         * Without the trailing underscore this name would be the reserved word continue, which
         * Java does not accept as a field name.
         */
        public static final int continue_ = 2131624069;
        public static final int count_to_rate = 2131624070;
        public static final int create_a_new_user = 2131624072;
        public static final int d_items_selected = 2131624074;
        public static final int date_and_time_must_be_set_correctly = 2131624075;
        public static final int deny_permission_btn = 2131624082;
        public static final int device_low_space = 2131624083;
        public static final int device_name_set = 2131624084;
        public static final int device_no_internet = 2131624085;
        public static final int device_no_phone = 2131624086;
        public static final int device_no_space = 2131624087;
        public static final int device_volume_is_low = 2131624088;
        public static final int did_you_mean = 2131624102;
        public static final int disable_batterty_optimizations_message = 2131624104;
        public static final int disable_batterty_optimizations_message_short = 2131624105;
        public static final int disable_batterty_optimizations_title = 2131624106;
        public static final int do_you_want_to_purchase_another_subscription_ = 2131624110;
        public static final int do_you_wish_to_log_out_ = 2131624111;
        public static final int done = 2131624112;
        public static final int dont_show_intro_instructions = 2131624116;
        public static final int dont_show_news = 2131624117;
        public static final int dont_show_remote_promo = 2131624118;
        public static final int dont_show_this_message_again = 2131624119;
        public static final int dont_show_welcome_instructions = 2131624120;
        public static final int dont_suggest_code = 2131624121;
        public static final int dont_suggest_login = 2131624122;
        public static final int dont_sugget_battery_optimizations = 2131624123;
        public static final int dont_sugget_countdown_reset = 2131624124;
        public static final int download_finished = 2131624125;
        /**
         * email_ and email_for_contact are separate fields with different values, 2131624127 and
         * 2131624129. A name with a trailing underscore is a distinct identifier from the same
         * name without one.
         */
        public static final int email_ = 2131624127;
        public static final int email_for_contact = 2131624129;
        public static final int email_sent_click_the_link_in_the_email_to_reset_your_password = 2131624130;
        public static final int empty_feedback_message = 2131624134;
        public static final int empty_skus_list_message = 2131624135;
        public static final int enable_remote_options = 2131624136;
        public static final int err_invalid_device_data = 2131624138;
        /**
         * error and error_ on the next line are different fields: error is 2131624139 and error_
         * is 2131624140. Swapping one for the other still compiles and quietly yields the other
         * number, so the compiler will not catch a mix-up between them.
         */
        public static final int error = 2131624139;
        public static final int error_ = 2131624140;
        /**
         * The static block later assigns error_purchasing_authenticity_verification_failed_ the
         * value 2131624144. That falls between this field's 2131624143 and event's 2131624146, so
         * the two groups interleave by both name and value even though they are declared apart.
         */
        public static final int error_in_purchase_validation = 2131624143;
        public static final int event = 2131624146;
        public static final int existing_user = 2131624151;
        public static final int exit = 2131624152;
        public static final int eye_currently_running = 2131624153;
        public static final int eye_id = 2131624154;
        public static final int eye_use_count = 2131624156;
        public static final int facebook_url = 2131624158;
        public static final int faq_event_pages_availability = 2131624159;
        public static final int faq_text_check_email_address_and_spam = 2131624160;
        public static final int faq_text_check_ram_and_power_settings = 2131624161;
        public static final int faq_text_fix_wifi_sleep = 2131624162;
        /**
         * Java puts no limit on identifier length, so these very long faq_text_ names are ordinary
         * fields. Callers bind to them by name, so renaming one means updating every reference to
         * it.
         */
        public static final int faq_text_no_dot_we_could_send_the_alerts_via_wifi_to_your_email_comma_though_having_a_sim_is_recommend_in_terms_of_optimal_security_dot = 2131624163;
        public static final int faq_text_please_check_again_the_number_you_supplied_comma_make_sure_its_correct_and_use_the_test_button_and_check_that_you_receive_the_verification_massage_dot_if_it_still_doesnt_work_please_contact_us = 2131624164;
        public static final int faq_text_salient_eye_can_last_running_for_up_to_10_hours_with_no_power_connection_dot_the_app_can_work_when_the_screen_is_automatically_turned_off_to_reduce_the_battery_use_dot_however_comma_we_suggest_using_salient_eye_while_it_is_connected_to_the_power_outlet_dot_you_can_set_notifications_for_power_disconnection_or_low_battery_dot = 2131624165;
        public static final int faq_text_salient_eye_is_an_application_designed_to_turn_your_android_device_into_a_security_camera_dot = 2131624166;
        public static final int faq_text_some_devices_may_heat_up = 2131624167;
        public static final int faq_text_that_is_up_to_you_dot_we_suggest_you_place_the_device_with_the_camera_facing_the_area_you_wish_to_protect_dot_usually_that_would_be_anentry_way_comma_a_big_hall_or_a_weakly_protected_entry_dot_if_you_have_a_pet_comma_face_the_camera_to_a_bit_higher_to_avoid_the_pet_triggering_the_alarm_dot = 2131624168;
        public static final int faq_text_the_app_can_be_installed_on_your_primary_device_comma_and_set_on_when_you_go_to_sleep_dot_the_other_option_is_to_use_the_app_on_your_old_or_unused_smartphone_open_bracket_the_app_works_even_on_android_to_point_to_close_bracket_comma_thus_leaving_it_at_home_at_all_time_dot = 2131624169;
        public static final int faq_text_the_photos_are_yours_and_yours_alone_comma_if_you_dont_share_it_comma_no_one_but_you_has_the_link_to_it_dot_you_can_delete_photos_at_the_event_link_ = 2131624170;
        public static final int faq_text_the_pro_version_unlocks_the_following_features = 2131624171;
        /**
         * faq_title, at 2131624172, comes right before the faq_titles_ fields that start at
         * 2131624173, because the shorter name sorts first. Within that run, 2131624185 is skipped
         * between the question-mark entry and the battery entry.
         */
        public static final int faq_title = 2131624172;
        public static final int faq_titles_do_i_need_to_leave_my_phone_at_home = 2131624173;
        public static final int faq_titles_how_long_will_the_photos_be_avalible = 2131624174;
        public static final int faq_titles_how_to_use = 2131624175;
        public static final int faq_titles_i_am_not_get_sms_nutifcations = 2131624176;
        public static final int faq_titles_i_am_not_getting_email_notification = 2131624177;
        public static final int faq_titles_i_am_not_getting_push_notification = 2131624178;
        public static final int faq_titles_i_whant_my_photos_remove_from_your_server = 2131624179;
        public static final int faq_titles_must_i_have_a_sim_question_mark = 2131624180;
        public static final int faq_titles_the_event_page_is_not_created = 2131624181;
        public static final int faq_titles_were_should_i_place_the_phone = 2131624182;
        public static final int faq_titles_what_do_i_get_in_pro = 2131624183;
        public static final int faq_titles_what_is_salient_eye_question_mark = 2131624184;
        public static final int faq_titles_whont_it_drain_my_battery = 2131624186;
        public static final int faq_titles_wont_my_device_heat_yp_question_mark = 2131624187;
        public static final int fcm_fallback_notification_channel_label = 2131624188;
        public static final int feedback_accounts_permission_request = 2131624190;
        public static final int feedback_email_message = 2131624191;
        public static final int feedback_email_title = 2131624192;
        public static final int feedback_fail = 2131624193;
        public static final int feedback_include_my_device_and_settings_data_report = 2131624194;
        public static final int feedback_sent_message = 2131624195;
        public static final int feedback_subject_bad_app = 2131624196;
        public static final int feedback_subject_bug = 2131624197;
        public static final int feedback_subject_connection_problem = 2131624198;
        public static final int feedback_subject_good_app = 2131624199;
        public static final int feedback_subject_operating_app = 2131624200;
        public static final int feedback_subject_question = 2131624201;
        public static final int feedback_subject_spelling_error = 2131624202;
        public static final int feedback_subject_subscription = 2131624203;
        public static final int feedback_subject_suggestion = 2131624204;
        public static final int feedback_subject_title = 2131624205;
        public static final int feedback_subject_user_registration = 2131624206;
        public static final int forgot_my_password = 2131624213;
        public static final int gcm_id_missing_message = 2131624219;
        public static final int gcm_id_missing_message_must = 2131624220;
        public static final int gcm_id_missing_message_new = 2131624221;
        public static final int gcm_reg_id = 2131624222;
        public static final int generic_failure = 2131624223;
        public static final int go_to_settings = 2131624226;
        public static final int go_to_store = 2131624227;
        public static final int go_to_time_settings = 2131624228;
        public static final int goodbye = 2131624229;
        public static final int got_echo = 2131624234;
        public static final int hello = 2131624235;
        public static final int i_already_have_a_user = 2131624240;
        public static final int if_you_don_t_see_it_in_your_inbox = 2131624242;
        public static final int intro_sound_name = 2131624250;
        public static final int intro_sound_type = 2131624251;
        public static final int intro_sound_url = 2131624252;
        public static final int invalid_email_address = 2131624253;
        public static final int invalid_wifi = 2131624256;
        public static final int item_already_used = 2131624260;
        public static final int its_fine = 2131624263;
        public static final int last_checked_running = 2131624268;
        public static final int last_gcm_update_timestamp = 2131624269;
        public static final int last_status = 2131624270;
        /**
         * The log_in and log_out values are adjacent, 2131624284 and 2131624285, and logging_out
         * follows at 2131624286. The fields here keep strict alphabetical order rather than
         * grouping by meaning.
         */
        public static final int log_in = 2131624284;
        public static final int log_out = 2131624285;
        public static final int logging_out = 2131624286;
        public static final int login_email = 2131624287;
        public static final int login_password = 2131624288;
        public static final int login_required = 2131624289;
        public static final int loop_sound_name = 2131624290;
        public static final int loop_sound_type = 2131624291;
        public static final int loop_sound_url = 2131624292;
        public static final int low_battery = 2131624293;
        public static final int mail_was_sent_to_current_address = 2131624297;
        public static final int maybe_later = 2131624298;
        public static final int menuitem_contact_us = 2131624300;
        public static final int menuitem_events = 2131624301;
        public static final int menuitem_faq = 2131624302;
        public static final int menuitem_getting_started = 2131624303;
        public static final int menuitem_lemonade = 2131624304;
        public static final int menuitem_local_event_images = 2131624305;
        public static final int menuitem_purchase = 2131624306;
        public static final int menuitem_salienteye_app = 2131624307;
        public static final int menuitem_settings = 2131624308;
        public static final int menuitem_setup_wizard = 2131624309;
        public static final int menuitem_terms_of_service = 2131624310;
        public static final int menuitem_upgradetopro = 2131624311;
        public static final int menuitem_visit_us_on_facebook = 2131624313;
        public static final int monthly_uploaded_count = 2131624320;
        public static final int monthly_uploaded_limit_reached_sent = 2131624321;
        public static final int monthly_uploaded_month = 2131624322;
        public static final int name_was_changed = 2131624326;
        public static final int never = 2131624327;
        public static final int never_rate = 2131624328;
        public static final int never_share = 2131624329;
        public static final int new_user = 2131624331;
        public static final int next = 2131624333;
        public static final int no = 2131624334;
        public static final int no_connection = 2131624336;
        public static final int no_internet_connection = 2131624337;
        public static final int no_service = 2131624339;
        public static final int not_authenticated = 2131624343;
        public static final int oops_error_in_registration = 2131624351;
        public static final int oops_error_resending_mail = 2131624352;
        public static final int open_eye = 2131624353;
        /**
         * The pass_ strength fields are consecutive, 2131624355 to 2131624360, in alphabetical
         * rather than strength order. For example, pass_strong sits between pass_strength_msg and
         * pass_vweak. Any code that ranks strengths by comparing these numbers would get
         * alphabetical order, not strength order.
         */
        public static final int pass_ok = 2131624355;
        public static final int pass_strength_msg = 2131624356;
        public static final int pass_strong = 2131624357;
        public static final int pass_vweak = 2131624358;
        public static final int pass_weak = 2131624359;
        public static final int pass_worst = 2131624360;
        public static final int password_ = 2131624361;
        public static final int password_hint = 2131624362;
        public static final int password_required = 2131624363;
        public static final int password_toggle_content_description = 2131624364;
        public static final int path_password_eye = 2131624365;
        public static final int path_password_eye_mask_strike_through = 2131624366;
        public static final int path_password_eye_mask_visible = 2131624367;
        public static final int path_password_strike_through = 2131624368;
        public static final int permission_ext_data = 2131624369;
        public static final int permission_internet = 2131624370;
        public static final int permission_required = 2131624371;
        public static final int please_contact_us_at_support_salient_eye_com_ = 2131624375;
        public static final int please_enable_permission_in_settings = 2131624376;
        public static final int please_log_in_with_your_salient_eye_user = 2131624377;
        public static final int please_purchase_subscription = 2131624378;
        public static final int please_rate = 2131624379;
        public static final int please_share = 2131624380;
        public static final int please_update_message = 2131624381;
        /**
         * The values jump here from please_update_message at 2131624381 to 2131624436, the widest
         * gap in the class, with fifty-four unassigned integers between them. From here the fifty
         * preference_ fields, up to preference_storage, take fifty consecutive values ending at
         * 2131624485.
         */
        public static final int preference_alarm_duration = 2131624436;
        public static final int preference_alarm_enable = 2131624437;
        public static final int preference_alert_delay = 2131624438;
        public static final int preference_allow_remote_sms = 2131624439;
        public static final int preference_allow_remote_sms_from = 2131624440;
        public static final int preference_app_id = 2131624441;
        public static final int preference_arm_delay = 2131624442;
        public static final int preference_auto_delete_old = 2131624443;
        public static final int preference_camera_direction = 2131624444;
        public static final int preference_create_online_event_page = 2131624445;
        public static final int preference_delete_old_notif = 2131624446;
        public static final int preference_details_address_city = 2131624447;
        public static final int preference_details_address_house = 2131624448;
        public static final int preference_details_address_province = 2131624449;
        public static final int preference_details_address_street = 2131624450;
        public static final int preference_details_address_suburb = 2131624451;
        public static final int preference_details_address_zip = 2131624452;
        public static final int preference_details_email = 2131624453;
        public static final int preference_details_full_name = 2131624454;
        public static final int preference_details_phone = 2131624455;
        public static final int preference_detection_cooldown = 2131624456;
        public static final int preference_device_name = 2131624457;
        public static final int preference_disable_batterty_optimizations = 2131624458;
        public static final int preference_disarm_password = 2131624459;
        public static final int preference_email_address = 2131624460;
        public static final int preference_email_alert = 2131624461;
        public static final int preference_email_settings = 2131624462;
        /**
         * preference_hidVersion mixes in an uppercase letter. It still sits in alphabetical place
         * because the comparison with its neighbours is settled at earlier characters: hid comes
         * after email and before intro.
         */
        public static final int preference_hidVersion = 2131624463;
        public static final int preference_intro_alarm_sound = 2131624464;
        public static final int preference_license = 2131624465;
        public static final int preference_light_on_detection = 2131624466;
        public static final int preference_loop_alarm_sound = 2131624467;
        public static final int preference_manage_remotes = 2131624468;
        public static final int preference_notify_low_battery = 2131624469;
        public static final int preference_notify_network = 2131624470;
        public static final int preference_notify_power_supply = 2131624471;
        public static final int preference_periodic_flash = 2131624472;
        public static final int preference_pictures_amount = 2131624473;
        public static final int preference_pictures_delay = 2131624474;
        public static final int preference_remote_enable = 2131624475;
        public static final int preference_remotes_settings = 2131624476;
        public static final int preference_reset_countdown_on_motion = 2131624477;
        public static final int preference_revive_on_home_button = 2131624478;
        public static final int preference_screen_lock = 2131624479;
        public static final int preference_sensitivity = 2131624480;
        public static final int preference_server_device_id = 2131624481;
        public static final int preference_sms_alert = 2131624482;
        public static final int preference_sms_number = 2131624483;
        public static final int preference_sms_settings = 2131624484;
        public static final int preference_storage = 2131624485;
        /**
         * After preference_storage at 2131624485 the list resumes at 2131624489, so three integers
         * go unassigned before this field.
         */
        public static final int problem_setting_up_in_app_billing = 2131624489;
        public static final int promo_code = 2131624491;
        public static final int promo_code_dlg_text = 2131624492;
        public static final int promo_code_dlg_title = 2131624493;
        public static final int purchase = 2131624494;
        public static final int purchase_button = 2131624495;
        public static final int rate = 2131624496;
        public static final int rate_and_feedback_thankyou_toast = 2131624497;
        public static final int rate_feedback_title = 2131624498;
        public static final int rate_shown_count = 2131624499;
        public static final int rate_thankyou = 2131624500;
        public static final int rate_thankyou_please_rate_on_google_market = 2131624501;
        public static final int rate_title = 2131624502;
        public static final int read_phone_state_permission = 2131624503;
        public static final int recommended_accessories = 2131624505;
        public static final int register = 2131624506;
        public static final int register_through_facebook = 2131624507;
        public static final int registration_successful_check_your_email = 2131624509;
        public static final int remote_app_share_url = 2131624510;
        public static final int remote_id = 2131624517;
        public static final int remote_share_subject = 2131624520;
        public static final int repeat_password_ = 2131624528;
        public static final int retry = 2131624530;
        public static final int ringtone = 2131624531;
        public static final int salient_eye_notification = 2131624532;
        public static final int salienteye_app_name = 2131624537;
        public static final int salienteye_app_name_eng = 2131624538;
        public static final int se_app_share_url = 2131624546;
        public static final int search_menu_title = 2131624548;
        public static final int select_alarm_sound = 2131624550;
        public static final int select_audio_file = 2131624551;
        public static final int select_ringtone = 2131624552;
        public static final int select_sound = 2131624553;
        public static final int send = 2131624554;
        public static final int send_authentication_email_again = 2131624556;
        public static final int send_sms_permision_rational = 2131624560;
        public static final int send_via = 2131624561;
        public static final int sending_authentication_mail = 2131624562;
        public static final int sending_feedback_ = 2131624564;
        public static final int sending_password_reset_email = 2131624566;
        public static final int server_error_sorry_ = 2131624572;
        public static final int session_ended_please_login = 2131624573;
        public static final int session_expired_please_login = 2131624574;
        public static final int share = 2131624578;
        public static final int share_remote_control = 2131624579;
        public static final int share_salient_eye = 2131624580;
        public static final int share_this_link = 2131624581;
        public static final int share_via = 2131624582;
        public static final int show_remote_explanation = 2131624584;
        public static final int sms_delivered = 2131624588;
        public static final int sms_not_delivered = 2131624590;
        public static final int sms_sent = 2131624591;
        public static final int sorry_the_email_s_was_not_authenticated = 2131624603;
        public static final int sound_file = 2131624605;
        public static final int status_bar_notification_info_overflow = 2131624610;
        public static final int store = 2131624613;
        public static final int subscription_last_purchase = 2131624614;
        public static final int subscription_last_sig = 2131624615;
        public static final int subscription_only_price_month_sale = 2131624616;
        public static final int subscription_price_monthly = 2131624617;
        public static final int subscription_price_yearly = 2131624618;
        public static final int success = 2131624619;
        public static final int suggest_code = 2131624620;
        public static final int thanks = 2131624630;
        /**
         * This is a different field from thanks_enjoy_your_purchase in the static block. This one,
         * with the trailing underscore, is the constant 2131624632. The one without it is the
         * blank final set to 2131624631. Besides the value, they differ in kind: only this one is
         * inlined into callers and can appear as a switch case label.
         */
        public static final int thanks_enjoy_your_purchase_ = 2131624632;
        public static final int the_password_is_too_short = 2131624634;
        public static final int the_passwords_do_not_match = 2131624635;
        public static final int times_to_check_mail_not_bounced = 2131624643;
        public static final int timestamp_slive_sent = 2131624644;
        public static final int title_activity_contact = 2131624646;
        public static final int title_activity_feedback = 2131624647;
        public static final int tos_title = 2131624652;
        public static final int trial_version_please_purchase_subscription = 2131624653;
        public static final int unable_to_connect_to_server = 2131624661;
        public static final int unable_to_logout = 2131624662;
        public static final int unable_to_register_device = 2131624663;
        public static final int undo = 2131624665;
        public static final int uninstall = 2131624666;
        /**
         * The static-block field unknown takes 2131624667, which sits between uninstall at
         * 2131624666 and this field at 2131624668. That closes the gap this neighbour pair would
         * otherwise show.
         */
        public static final int unknown_error_s_ = 2131624668;
        public static final int unknown_server_error_please_contact = 2131624669;
        public static final int user_doesn_t_exist = 2131624672;
        public static final int username_already_exists = 2131624673;
        /**
         * The static block holds
         * sorry_bad_version_error_please_try_to_update_the_app_and_try_again, a different field
         * whose value is 2131624598. The two names share words but not values, so they cannot
         * stand in for each other.
         */
        public static final int version_error_please_try_to_update_the_app_and_try_again_ = 2131624677;
        public static final int waiting_for_response_from_server = 2131624679;
        public static final int wakelock_permision_rational = 2131624680;
        public static final int wallet_buy_button_place_holder = 2131624681;
        public static final int warning = 2131624682;
        public static final int we_need_permission_to_ = 2131624683;
        public static final int webserviceflavor = 2131624684;
        public static final int website_url = 2131624685;
        public static final int write_your_feedback = 2131624697;
        public static final int yes = 2131624698;
        public static final int you_can_turn_your_android_into_home_security_system = 2131624700;
        public static final int your_subscription_is_over_canceled_to_continue_please_purchase_subscription = 2131624701;
        /**
         * This is the largest value in the class, 2131624702. Every value assigned in the static
         * block is lower, so ascending order across the whole class ends here.
         */
        public static final int your_trial_time_is_over_to_continue_please_purchase_subscription = 2131624702;


        /**
         * From here on the fields are blank finals with no initializer, so they are not constant
         * variables. A reference to one compiles to a read of this field at run time rather than
         * an inlined number. For the same reason, one cannot serve as a switch case label or an
         * annotation element value. The compiler requires each to be assigned exactly once in the
         * static block: leaving an assignment out or making a second one is a compile error.
         */
        public static final int error_purchasing_authenticity_verification_failed_;
        public static final int item_not_owned_purchase_fail_item_already_owned;
        /**
         * item_not_owned_purchase_fail_item_already_owned and item_not_purchased receive
         * 2131624261 and 2131624262. Together with item_already_used at 2131624260 and its_fine at
         * 2131624263, they make that stretch four consecutive values.
         */
        public static final int item_not_purchased;
        public static final int sorry_bad_version_error_please_try_to_update_the_app_and_try_again;
        public static final int sorry_error_connecting_to_app_service_please_try_again_later;
        public static final int sorry_error_getting_purchase_data_please_contact_support;
        public static final int sorry_error_on_purchase_request_please_try_to_update_the_app_and_try_again_if_this_error_persist_please_contact_support;
        public static final int sorry_server_error_please_try_again_later;
        public static final int sorry_used_purchase_please_contact_support;
        public static final int thanks_enjoy_your_purchase;
        /**
         * unknown is the last blank final, and the static block assigns fields in the same order
         * in which they are declared here.
         */
        public static final int unknown;

        static {
            // 2131624144 lies between error_in_purchase_validation at 2131624143 and event at
            // 2131624146. Number 2131624145 is held by no field in the class.
            error_purchasing_authenticity_verification_failed_ = 2131624144;
            item_not_owned_purchase_fail_item_already_owned = 2131624261;
            item_not_purchased = 2131624262;
            // These five fields take consecutive values, 2131624598 to 2131624602. That fills the
            // run between sms_sent at 2131624591 and sorry_the_email_s_was_not_authenticated at
            // 2131624603, with 2131624592 to 2131624597 left unassigned.
            sorry_bad_version_error_please_try_to_update_the_app_and_try_again = 2131624598;
            sorry_error_connecting_to_app_service_please_try_again_later = 2131624599;
            sorry_error_getting_purchase_data_please_contact_support = 2131624600;
            sorry_error_on_purchase_request_please_try_to_update_the_app_and_try_again_if_this_error_persist_please_contact_support = 2131624601;
            sorry_server_error_please_try_again_later = 2131624602;
            // 2131624604 sits just past sorry_the_email_s_was_not_authenticated at 2131624603 and
            // before sound_file at 2131624605. Here a constant field falls between two
            // static-block values, so neither group forms a block of its own.
            sorry_used_purchase_please_contact_support = 2131624604;
            // 2131624631 lies between thanks at 2131624630 and thanks_enjoy_your_purchase_ at
            // 2131624632, matching alphabetical order, where the name without the trailing
            // underscore comes first.
            thanks_enjoy_your_purchase = 2131624631;
            // 2131624667 is the largest value set in this block. It sits below the constant field
            // your_trial_time_is_over_to_continue_please_purchase_subscription at 2131624702,
            // which keeps that field as the maximum in the class.
            unknown = 2131624667;
        }
    }
}
