package kz.mirevel.bureau;

public final class R {

    public static final class color {
        public static final int accent = 2131034137;
        public static final int black = 2131034146;
        public static final int ic_launcher_background = 2131034180;
        public static final int white = 2131034224;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_about = 2131165292;
        public static final int ic_about_big = 2131165293;
        public static final int ic_add_photo = 2131165294;
        public static final int ic_argus_events = 2131165295;
        public static final int ic_arrow_left = 2131165296;
        public static final int ic_calendar = 2131165297;
        public static final int ic_clear = 2131165340;
        public static final int ic_clock = 2131165306;
        public static final int ic_close = 2131165307;
        public static final int ic_close_pass = 2131165308;
        public static final int ic_delete = 2131165309;
        public static final int ic_edit = 2131165310;
        public static final int ic_events = 2131165312;
        public static final int ic_filter = 2131165313;
        public static final int ic_launcher_background = 2131165315;
        public static final int ic_launcher_foreground = 2131165316;
        public static final int ic_logo = 2131165317;
        public static final int ic_message_object = 2131165318;
        public static final int ic_message_status_read = 2131165319;
        public static final int ic_message_status_unread = 2131165320;
        public static final int ic_messages = 2131165321;
        public static final int ic_more = 2131165322;
        public static final int ic_notification = 2131165323;
        public static final int ic_objects = 2131165324;
        public static final int ic_passes = 2131165325;
        public static final int ic_person = 2131165326;
        public static final int ic_request_create_form = 2131165327;
        public static final int ic_request_freeform = 2131165328;
        public static final int ic_requests = 2131165329;
        public static final int ic_search = 2131165330;
        public static final int ic_send_message = 2131165331;
        public static final int ic_settings = 2131165332;
        public static final int ic_share = 2131165333;
        public static final int ic_status_closed = 2131165334;
        public static final int ic_status_created = 2131165335;
        public static final int ic_status_in = 2131165336;
        public static final int ic_status_out = 2131165337;
        public static final int ic_templates = 2131165338;
        public static final int ic_trusted_persons = 2131165339;

        private drawable() {
        }
    }

    public static final class font {
        public static final int necto_sans_regular = 2131099648;

        private font() {
        }
    }

    public static final class id {
        public static final int done = 2131230810;
        public static final int graphic_overlay = 2131230825;
        public static final int image = 2131230835;
        public static final int preview_view = 2131230862;
        public static final int toolbar = 2131230923;
        public static final int viewPager = 2131230930;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_image_viewer = 2131427356;
        public static final int activity_vision_live_preview = 2131427357;
        public static final int fragment_image = 2131427359;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int about_app = 2131623963;
        public static final int about_app_name = 2131623964;
        public static final int about_screen_title = 2131624144;
        public static final int add = 2131623965;
        public static final int address = 2131623966;
        public static final int app_name = 2131623968;
        public static final int apply = 2131623969;
        public static final int auto_number = 2131623970;
        public static final int cabinet = 2131623971;
        public static final int chat_with_object = 2131623979;
        public static final int checkpoint = 2131623980;
        public static final int close_icon_description = 2131624145;
        public static final int close_pass = 2131623982;
        public static final int code_sent_message = 2131623984;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131623985;
        public static final int comment = 2131623986;
        public static final int comments = 2131623987;
        public static final int create = 2131624146;
        public static final int create_free_form_request = 2131624147;
        public static final int created = 2131624006;
        public static final int date = 2131624007;
        public static final int default_web_client_id = 2131624010;
        public static final int done = 2131624011;
        public static final int edit_pass = 2131624013;
        public static final int edit_password = 2131624014;
        public static final int edit_personal_data = 2131624015;
        public static final int email = 2131624016;
        public static final int empty_events = 2131624017;
        public static final int empty_list = 2131624018;
        public static final int empty_messages = 2131624019;
        public static final int empty_passes = 2131624020;
        public static final int empty_requests = 2131624021;
        public static final int enter_code_to_confirm_phone_number = 2131624022;
        public static final int enter_message = 2131624023;
        public static final int event = 2131624024;
        public static final int event_details = 2131624025;
        public static final int event_history = 2131624026;
        public static final int events = 2131624027;
        public static final int extend_pass = 2131624028;
        public static final int face_not_detected = 2131624029;
        public static final int file = 2131624031;
        public static final int filter = 2131624032;
        public static final int fio = 2131624033;
        public static final int first_name = 2131624034;
        public static final int free_form = 2131624035;
        public static final int gallery = 2131624036;
        public static final int gcm_defaultSenderId = 2131624037;
        public static final int google_api_key = 2131624038;
        public static final int google_app_id = 2131624039;
        public static final int google_crash_reporting_api_key = 2131624040;
        public static final int google_storage_bucket = 2131624041;
        public static final int have_an_account_question = 2131624042;
        public static final int hide_password = 2131624148;
        public static final int id_card = 2131624043;
        public static final int last_name = 2131624046;
        public static final int loading = 2131624047;
        public static final int login_enter = 2131624048;
        public static final int login_login = 2131624049;
        public static final int login_password = 2131624050;
        public static final int login_server = 2131624051;
        public static final int lost_password = 2131624052;
        public static final int mark = 2131624053;
        public static final int message = 2131624054;
        public static final int middle_name = 2131624055;
        public static final int more_objects = 2131624056;
        public static final int more_settings = 2131624057;
        public static final int more_templates = 2131624058;
        public static final int more_trusted_persons = 2131624059;
        public static final int my_objects = 2131624060;
        public static final int my_passes = 2131624061;
        public static final int my_requests = 2131624062;
        public static final int navigation_events = 2131624063;
        public static final int navigation_more = 2131624065;
        public static final int navigation_notifications = 2131624066;
        public static final int navigation_passes = 2131624067;
        public static final int navigation_requests = 2131624068;
        public static final int new_comment = 2131624069;
        public static final int new_pass = 2131624070;
        public static final int new_request = 2131624071;
        public static final int new_trusted_person = 2131624072;
        public static final int no_account_question = 2131624073;
        public static final int not_selected = 2131624074;
        public static final int notes = 2131624075;
        public static final int notifications = 2131624076;
        public static final int organization = 2131624079;
        public static final int pass = 2131624080;
        public static final int pass_closed = 2131624081;
        public static final int pass_end = 2131624082;
        public static final int pass_extra = 2131624083;
        public static final int pass_object = 2131624084;
        public static final int pass_options = 2131624085;
        public static final int pass_removed = 2131624086;
        public static final int pass_start = 2131624087;
        public static final int pass_status = 2131624088;
        public static final int pass_type = 2131624089;
        public static final int password_reset = 2131624090;
        public static final int permanent_pass = 2131624091;
        public static final int phone = 2131624092;
        public static final int photo = 2131624093;
        public static final int plate_number = 2131624094;
        public static final int pref_key_camera_live_viewport = 2131624095;
        public static final int pref_key_front_camera_picture_size = 2131624096;
        public static final int pref_key_front_camera_preview_size = 2131624097;
        public static final int pref_key_live_preview_face_detection_classification_mode = 2131624098;
        public static final int pref_key_live_preview_face_detection_contour_mode = 2131624099;
        public static final int pref_key_live_preview_face_detection_face_tracking = 2131624100;
        public static final int pref_key_live_preview_face_detection_landmark_mode = 2131624101;
        public static final int pref_key_live_preview_face_detection_min_face_size = 2131624102;
        public static final int pref_key_live_preview_face_detection_performance_mode = 2131624103;
        public static final int pref_key_rear_camera_picture_size = 2131624104;
        public static final int pref_key_rear_camera_preview_size = 2131624105;
        public static final int project_id = 2131624106;
        public static final int push_notifications = 2131624107;
        public static final int recover_password_title = 2131624149;
        public static final int register = 2131624110;
        public static final int registration = 2131624111;
        public static final int registration_title = 2131624150;
        public static final int registration_without_id_card = 2131624112;
        public static final int reset = 2131624113;
        public static final int save = 2131624114;
        public static final int saved = 2131624115;
        public static final int search = 2131624116;
        public static final int select = 2131624118;
        public static final int select_cabinet = 2131624119;
        public static final int select_object = 2131624120;
        public static final int select_request_type = 2131624121;
        public static final int select_type = 2131624122;
        public static final int server = 2131624151;
        public static final int settings = 2131624152;
        public static final int share = 2131624124;
        public static final int show_password = 2131624153;
        public static final int time = 2131624131;
        public static final int topic = 2131624135;
        public static final int trusted_add_title = 2131624154;
        public static final int try_again = 2131624136;
        public static final int user = 2131624137;
        public static final int vehicle_type = 2131624138;
        public static final int visit_end = 2131624139;
        public static final int visit_start = 2131624140;
        public static final int visitor_data = 2131624141;
        public static final int w_continue = 2131624142;
        public static final int wrong_phone_or_password = 2131624143;

        private string() {
        }
    }

    public static final class style {
        public static final int LivePreviewTheme = 2131689636;
        public static final int Theme_Buro = 2131689747;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131820544;

        private xml() {
        }
    }

    private R() {
    }
}
