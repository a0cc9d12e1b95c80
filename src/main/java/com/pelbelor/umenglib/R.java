package com.pelbelor.umenglib;

public final class R {

    public static final class anim {
        public static final int umeng_socialize_fade_in = 0x7f05003f;
        public static final int umeng_socialize_fade_out = 0x7f050040;
        public static final int umeng_socialize_shareboard_animation_in = 0x7f050041;
        public static final int umeng_socialize_shareboard_animation_out = 0x7f050042;
        public static final int umeng_socialize_slide_in_from_bottom = 0x7f050043;
        public static final int umeng_socialize_slide_out_from_bottom = 0x7f050044;
    }

    public static final class color {
        public static final int umeng_socialize_color_group = 0x7f0e0123;
        public static final int umeng_socialize_comments_bg = 0x7f0e0124;
        public static final int umeng_socialize_divider = 0x7f0e0125;
        public static final int umeng_socialize_edit_bg = 0x7f0e0126;
        public static final int umeng_socialize_grid_divider_line = 0x7f0e0127;
        public static final int umeng_socialize_list_item_bgcolor = 0x7f0e0128;
        public static final int umeng_socialize_list_item_textcolor = 0x7f0e0129;
        public static final int umeng_socialize_shareactivity = 0x7f0e012a;
        public static final int umeng_socialize_shareactivitydefault = 0x7f0e012b;
        public static final int umeng_socialize_text_friends_list = 0x7f0e012c;
        public static final int umeng_socialize_text_share_content = 0x7f0e012d;
        public static final int umeng_socialize_text_time = 0x7f0e012e;
        public static final int umeng_socialize_text_title = 0x7f0e012f;
        public static final int umeng_socialize_text_ucenter = 0x7f0e0130;
        public static final int umeng_socialize_ucenter_bg = 0x7f0e0131;
        public static final int umeng_socialize_web_bg = 0x7f0e0132;
    }

    public static final class dimen {
        public static final int alphabet_size = 0x7f0a0063;
        public static final int umeng_socialize_pad_window_height = 0x7f0a00f9;
        public static final int umeng_socialize_pad_window_width = 0x7f0a00fa;
    }

    public static final class drawable {
        public static final int gradient = 0x7f020330;
        public static final int ic_launcher = 0x7f0203fa;
        public static final int sina_web_default = 0x7f02086b;
        public static final int umeng_socialize_action_back = 0x7f0208f8;
        public static final int umeng_socialize_action_back_normal = 0x7f0208f9;
        public static final int umeng_socialize_action_back_selected = 0x7f0208fa;
        public static final int umeng_socialize_at_button = 0x7f0208fb;
        public static final int umeng_socialize_at_normal = 0x7f0208fc;
        public static final int umeng_socialize_at_selected = 0x7f0208fd;
        public static final int umeng_socialize_back_icon = 0x7f0208fe;
        public static final int umeng_socialize_bind_bg = 0x7f0208ff;
        public static final int umeng_socialize_btn_bg = 0x7f020900;
        public static final int umeng_socialize_button_blue = 0x7f020901;
        public static final int umeng_socialize_button_grey = 0x7f020902;
        public static final int umeng_socialize_button_grey_blue = 0x7f020903;
        public static final int umeng_socialize_button_login = 0x7f020904;
        public static final int umeng_socialize_button_login_normal = 0x7f020905;
        public static final int umeng_socialize_button_login_pressed = 0x7f020906;
        public static final int umeng_socialize_button_red = 0x7f020907;
        public static final int umeng_socialize_button_red_blue = 0x7f020908;
        public static final int umeng_socialize_button_white = 0x7f020909;
        public static final int umeng_socialize_button_white_blue = 0x7f02090a;
        public static final int umeng_socialize_copy = 0x7f02090b;
        public static final int umeng_socialize_copyurl = 0x7f02090c;
        public static final int umeng_socialize_default_avatar = 0x7f02090d;
        public static final int umeng_socialize_delete = 0x7f02090e;
        public static final int umeng_socialize_ding = 0x7f02090f;
        public static final int umeng_socialize_douban_off = 0x7f020910;
        public static final int umeng_socialize_douban_on = 0x7f020911;
        public static final int umeng_socialize_edit_bg = 0x7f020912;
        public static final int umeng_socialize_facebook = 0x7f020913;
        public static final int umeng_socialize_fav = 0x7f020914;
        public static final int umeng_socialize_fetch_image = 0x7f020915;
        public static final int umeng_socialize_follow_check = 0x7f020916;
        public static final int umeng_socialize_follow_off = 0x7f020917;
        public static final int umeng_socialize_follow_on = 0x7f020918;
        public static final int umeng_socialize_google = 0x7f020919;
        public static final int umeng_socialize_light_bar_bg = 0x7f02091a;
        public static final int umeng_socialize_light_bar_bg_pad = 0x7f02091b;
        public static final int umeng_socialize_location_ic = 0x7f02091c;
        public static final int umeng_socialize_location_off = 0x7f02091d;
        public static final int umeng_socialize_location_on = 0x7f02091e;
        public static final int umeng_socialize_menu_default = 0x7f02091f;
        public static final int umeng_socialize_more = 0x7f020920;
        public static final int umeng_socialize_nav_bar_bg = 0x7f020921;
        public static final int umeng_socialize_nav_bar_bg_pad = 0x7f020922;
        public static final int umeng_socialize_oauth_check = 0x7f020923;
        public static final int umeng_socialize_oauth_check_off = 0x7f020924;
        public static final int umeng_socialize_oauth_check_on = 0x7f020925;
        public static final int umeng_socialize_qq = 0x7f020926;
        public static final int umeng_socialize_qq_off = 0x7f020927;
        public static final int umeng_socialize_qq_on = 0x7f020928;
        public static final int umeng_socialize_qzone = 0x7f020929;
        public static final int umeng_socialize_qzone_off = 0x7f02092a;
        public static final int umeng_socialize_qzone_on = 0x7f02092b;
        public static final int umeng_socialize_refersh = 0x7f02092c;
        public static final int umeng_socialize_renren_off = 0x7f02092d;
        public static final int umeng_socialize_renren_on = 0x7f02092e;
        public static final int umeng_socialize_search_icon = 0x7f02092f;
        public static final int umeng_socialize_shape_solid_black = 0x7f020930;
        public static final int umeng_socialize_shape_solid_grey = 0x7f020931;
        public static final int umeng_socialize_share_music = 0x7f020932;
        public static final int umeng_socialize_share_pic = 0x7f020933;
        public static final int umeng_socialize_share_to_button = 0x7f020934;
        public static final int umeng_socialize_share_transparent_corner = 0x7f020935;
        public static final int umeng_socialize_share_video = 0x7f020936;
        public static final int umeng_socialize_share_web = 0x7f020937;
        public static final int umeng_socialize_shareboard_item_background = 0x7f020938;
        public static final int umeng_socialize_sidebar_normal = 0x7f020939;
        public static final int umeng_socialize_sidebar_selected = 0x7f02093a;
        public static final int umeng_socialize_sidebar_selector = 0x7f02093b;
        public static final int umeng_socialize_sina = 0x7f02093c;
        public static final int umeng_socialize_sina_off = 0x7f02093d;
        public static final int umeng_socialize_sina_on = 0x7f02093e;
        public static final int umeng_socialize_title_back_bt = 0x7f02093f;
        public static final int umeng_socialize_title_back_bt_normal = 0x7f020940;
        public static final int umeng_socialize_title_back_bt_selected = 0x7f020941;
        public static final int umeng_socialize_title_right_bt = 0x7f020942;
        public static final int umeng_socialize_title_right_bt_normal = 0x7f020943;
        public static final int umeng_socialize_title_right_bt_selected = 0x7f020944;
        public static final int umeng_socialize_title_tab_button_left = 0x7f020945;
        public static final int umeng_socialize_title_tab_button_right = 0x7f020946;
        public static final int umeng_socialize_title_tab_left_normal = 0x7f020947;
        public static final int umeng_socialize_title_tab_left_pressed = 0x7f020948;
        public static final int umeng_socialize_title_tab_right_normal = 0x7f020949;
        public static final int umeng_socialize_title_tab_right_pressed = 0x7f02094a;
        public static final int umeng_socialize_twitter = 0x7f02094b;
        public static final int umeng_socialize_tx_off = 0x7f02094c;
        public static final int umeng_socialize_tx_on = 0x7f02094d;
        public static final int umeng_socialize_wechat = 0x7f02094e;
        public static final int umeng_socialize_wechat_gray = 0x7f02094f;
        public static final int umeng_socialize_window_shadow_pad = 0x7f020950;
        public static final int umeng_socialize_wxcircle = 0x7f020951;
        public static final int umeng_socialize_wxcircle_gray = 0x7f020952;
        public static final int umeng_socialize_x_button = 0x7f020953;
        public static final int wechat_fav = 0x7f020998;
    }

    public static final class id {
        public static final int progress_bar_parent = 0x7f100acb;
        public static final int root = 0x7f100acc;
        public static final int socialize_image_view = 0x7f100a00;
        public static final int socialize_text_view = 0x7f100a01;
        public static final int umeng_back = 0x7f100ac7;
        public static final int umeng_del = 0x7f100ad4;
        public static final int umeng_image_edge = 0x7f100ad1;
        public static final int umeng_share_btn = 0x7f100ac8;
        public static final int umeng_share_icon = 0x7f100ad2;
        public static final int umeng_socialize_alert_body = 0x7f100abe;
        public static final int umeng_socialize_alert_button = 0x7f100ac0;
        public static final int umeng_socialize_alert_footer = 0x7f100abf;
        public static final int umeng_socialize_follow = 0x7f100ac9;
        public static final int umeng_socialize_follow_check = 0x7f100aca;
        public static final int umeng_socialize_full_alert_dialog_divider = 0x7f100ac4;
        public static final int umeng_socialize_full_alert_dialog_item_icon = 0x7f100ac1;
        public static final int umeng_socialize_full_alert_dialog_item_status = 0x7f100ac3;
        public static final int umeng_socialize_full_alert_dialog_item_text = 0x7f100ac2;
        public static final int umeng_socialize_share_bottom_area = 0x7f100ad0;
        public static final int umeng_socialize_share_edittext = 0x7f100ace;
        public static final int umeng_socialize_share_titlebar = 0x7f100acd;
        public static final int umeng_socialize_share_word_num = 0x7f100acf;
        public static final int umeng_socialize_shareboard_image = 0x7f100ad5;
        public static final int umeng_socialize_shareboard_pltform_name = 0x7f100ad6;
        public static final int umeng_socialize_spinner_img = 0x7f100ad7;
        public static final int umeng_socialize_spinner_txt = 0x7f100ad8;
        public static final int umeng_socialize_tipinfo = 0x7f100abd;
        public static final int umeng_socialize_titlebar = 0x7f100ac5;
        public static final int umeng_title = 0x7f100ac6;
        public static final int umeng_web_title = 0x7f100ad3;
        public static final int webView = 0x7f1002aa;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 0x7f04031e;
        public static final int umeng_socialize_base_alert_dialog = 0x7f040354;
        public static final int umeng_socialize_base_alert_dialog_button = 0x7f040355;
        public static final int umeng_socialize_failed_load_page = 0x7f040356;
        public static final int umeng_socialize_full_alert_dialog_item = 0x7f040357;
        public static final int umeng_socialize_full_curtain = 0x7f040358;
        public static final int umeng_socialize_oauth_dialog = 0x7f040359;
        public static final int umeng_socialize_share = 0x7f04035a;
        public static final int umeng_socialize_shareboard_item = 0x7f04035b;
        public static final int umeng_socialize_simple_spinner_item = 0x7f04035c;
    }

    public static final class string {
        public static final int app_name = 0x7f0900a7;
        public static final int umeng_example_home_btn_plus = 0x7f0901d6;
        public static final int umeng_socialize_cancel_btn_str = 0x7f0901d7;
        public static final int umeng_socialize_content_hint = 0x7f0901d8;
        public static final int umeng_socialize_female = 0x7f0901d9;
        public static final int umeng_socialize_mail = 0x7f0901da;
        public static final int umeng_socialize_male = 0x7f0901db;
        public static final int umeng_socialize_send_btn_str = 0x7f0901dc;
        public static final int umeng_socialize_share = 0x7f0901dd;
        public static final int umeng_socialize_sharetodouban = 0x7f0901de;
        public static final int umeng_socialize_sharetolinkin = 0x7f0901df;
        public static final int umeng_socialize_sharetorenren = 0x7f0901e0;
        public static final int umeng_socialize_sharetosina = 0x7f0901e1;
        public static final int umeng_socialize_sharetotencent = 0x7f0901e2;
        public static final int umeng_socialize_sharetotwitter = 0x7f0901e3;
        public static final int umeng_socialize_sina = 0x7f0901e4;
        public static final int umeng_socialize_sms = 0x7f0901e5;
        public static final int umeng_socialize_text_add_custom_platform = 0x7f0901e6;
        public static final int umeng_socialize_text_alipay_key = 0x7f0901e7;
        public static final int umeng_socialize_text_dingding_key = 0x7f0901e8;
        public static final int umeng_socialize_text_douban_key = 0x7f0901e9;
        public static final int umeng_socialize_text_dropbox_key = 0x7f0901ea;
        public static final int umeng_socialize_text_evernote_key = 0x7f0901eb;
        public static final int umeng_socialize_text_facebook_key = 0x7f0901ec;
        public static final int umeng_socialize_text_facebookmessager_key = 0x7f0901ed;
        public static final int umeng_socialize_text_flickr_key = 0x7f0901ee;
        public static final int umeng_socialize_text_foursquare_key = 0x7f0901ef;
        public static final int umeng_socialize_text_googleplus_key = 0x7f0901f0;
        public static final int umeng_socialize_text_instagram_key = 0x7f0901f1;
        public static final int umeng_socialize_text_kakao_key = 0x7f0901f2;
        public static final int umeng_socialize_text_laiwangdynamic_key = 0x7f0901f3;
        public static final int umeng_socialize_text_line_key = 0x7f0901f4;
        public static final int umeng_socialize_text_linkedin_key = 0x7f0901f5;
        public static final int umeng_socialize_text_more_key = 0x7f0901f6;
        public static final int umeng_socialize_text_pinterest_key = 0x7f0901f7;
        public static final int umeng_socialize_text_pocket_key = 0x7f0901f8;
        public static final int umeng_socialize_text_qq_key = 0x7f0901f9;
        public static final int umeng_socialize_text_qq_zone_key = 0x7f0901fa;
        public static final int umeng_socialize_text_renren_key = 0x7f0901fb;
        public static final int umeng_socialize_text_sina_key = 0x7f0901fc;
        public static final int umeng_socialize_text_tencent_key = 0x7f0901fd;
        public static final int umeng_socialize_text_tumblr_key = 0x7f0901fe;
        public static final int umeng_socialize_text_twitter_key = 0x7f0901ff;
        public static final int umeng_socialize_text_vkontakte_key = 0x7f090200;
        public static final int umeng_socialize_text_waitting_share = 0x7f090201;
        public static final int umeng_socialize_text_weixin_circle_key = 0x7f090202;
        public static final int umeng_socialize_text_weixin_fav_key = 0x7f090203;
        public static final int umeng_socialize_text_weixin_key = 0x7f090204;
        public static final int umeng_socialize_text_wenxin_fav = 0x7f090205;
        public static final int umeng_socialize_text_whatsapp_key = 0x7f090206;
        public static final int umeng_socialize_text_ydnote_key = 0x7f090207;
        public static final int umeng_socialize_text_yixin_key = 0x7f090208;
        public static final int umeng_socialize_text_yixincircle_key = 0x7f090209;
    }

    public static final class style {
        public static final int ACPLDialog = 0x7f0b0097;
        public static final int AppBaseTheme = 0x7f0b000c;
        public static final int AppTheme = 0x7f0b009e;
        public static final int Theme_UMDefault = 0x7f0b014c;
        public static final int Theme_UMDialog = 0x7f0b014d;
        public static final int umeng_socialize_action_bar_item_im = 0x7f0b01eb;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f0b01ec;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f0b01ed;
        public static final int umeng_socialize_divider = 0x7f0b01ee;
        public static final int umeng_socialize_edit_padding = 0x7f0b01ef;
        public static final int umeng_socialize_list_item = 0x7f0b01f0;
        public static final int umeng_socialize_popup_dialog = 0x7f0b01f1;
    }
}
