package com.artifex.mupdfdemo;

public final class R {
    public static final class animator {
        public static final int info = 2131034112;
    }
    public static final class color {
        public static final int busy_indicator = 2131230768;
        public static final int button_normal = 2131230771;
        public static final int button_pressed = 2131230772;
        public static final int canvas = 2131230792;
        public static final int page_indicator = 2131230882;
        public static final int seek_progress = 2131230903;
        public static final int seek_thumb = 2131230904;
        public static final int text_border_focused = 2131230910;
        public static final int text_border_normal = 2131230911;
        public static final int text_border_pressed = 2131230912;
        public static final int text_normal = 2131230913;
        public static final int text_pressed = 2131230914;
        public static final int toolbar = 2131230918;
    }
    public static final class drawable {
        public static final int busy = 2130837607;
        public static final int button = 2130837608;
        public static final int darkdenim3 = 2130837639;
        public static final int ic_annot = 2130837645;
        public static final int ic_annotation = 2130837646;
        public static final int ic_arrow_left = 2130837647;
        public static final int ic_arrow_right = 2130837648;
        public static final int ic_arrow_up = 2130837649;
        public static final int ic_cancel = 2130837650;
        public static final int ic_check = 2130837651;
        public static final int ic_clipboard = 2130837652;
        public static final int ic_dir = 2130837653;
        public static final int ic_doc = 2130837654;
        public static final int ic_highlight = 2130837659;
        public static final int ic_link = 2130837661;
        public static final int ic_list = 2130837662;
        public static final int ic_magnifying_glass = 2130837664;
        public static final int ic_more = 2130837667;
        public static final int ic_pen = 2130837668;
        public static final int ic_print = 2130837673;
        public static final int ic_reflow = 2130837675;
        public static final int ic_select = 2130837676;
        public static final int ic_strike = 2130837677;
        public static final int ic_trash = 2130837682;
        public static final int ic_underline = 2130837683;
        public static final int ic_updir = 2130837684;
        public static final int icon = 2130837685;
        public static final int page_num = 2130837708;
        public static final int search = 2130837817;
        public static final int seek_progress = 2130837818;
        public static final int seek_thumb = 2130837819;
        public static final int tiled_background = 2130837832;
    }
    public static final class id {
        public static final int acceptButton = 2131361931;
        public static final int annotType = 2131361930;
        public static final int cancelAcceptButton = 2131361929;
        public static final int cancelAnnotButton = 2131361914;
        public static final int cancelDeleteButton = 2131361920;
        public static final int cancelMoreButton = 2131361924;
        public static final int cancelSearch = 2131361909;
        public static final int copyTextButton = 2131361926;
        public static final int deleteButton = 2131361922;
        public static final int deleteLabel = 2131361921;
        public static final int docNameText = 2131361902;
        public static final int editAnnotButton = 2131361927;
        public static final int highlightButton = 2131361915;
        public static final int icon = 2131361875;
        public static final int info = 2131361935;
        public static final int inkButton = 2131361918;
        public static final int linkButton = 2131361903;
        public static final int lowerButtons = 2131361932;
        public static final int moreButton = 2131361907;
        public static final int name = 2131362173;
        public static final int outlineButton = 2131361905;
        public static final int page = 2131362146;
        public static final int pageNumber = 2131361934;
        public static final int pageSlider = 2131361933;
        public static final int printButton = 2131361925;
        public static final int reflowButton = 2131361904;
        public static final int searchBack = 2131361911;
        public static final int searchButton = 2131361906;
        public static final int searchForward = 2131361912;
        public static final int searchText = 2131361910;
        public static final int strikeOutButton = 2131361917;
        public static final int switcher = 2131361900;
        public static final int title = 2131361876;
        public static final int topBar0Main = 2131361901;
        public static final int topBar1Search = 2131361908;
        public static final int topBar2Annot = 2131361913;
        public static final int topBar3Delete = 2131361919;
        public static final int topBar4More = 2131361923;
        public static final int topBar5Accept = 2131361928;
        public static final int underlineButton = 2131361916;
        public static final int webview = 2131362202;
    }
    public static final class layout {
        public static final int buttons = 2130903063;
        public static final int main = 2130903103;
        public static final int outline_entry = 2130903107;
        public static final int picker_entry = 2130903130;
        public static final int print_dialog = 2130903140;
        public static final int textentry = 2130903167;
    }
    public static final class string {
        public static final int accept = 2131492885;
        public static final int app_name = 2131492892;
        public static final int cancel = 2131492902;
        public static final int cannot_open_buffer = 2131492903;
        public static final int cannot_open_document = 2131492904;
        public static final int cannot_open_document_Reason = 2131492905;
        public static final int cannot_open_file_Path = 2131492906;
        public static final int choose_value = 2131492908;
        public static final int copied_to_clipboard = 2131492947;
        public static final int copy = 2131492948;
        public static final int copy_text = 2131492949;
        public static final int copy_text_to_the_clipboard = 2131492950;
        public static final int delete = 2131492963;
        public static final int dismiss = 2131492965;
        public static final int document_has_changes_save_them_ = 2131492978;
        public static final int draw_annotation = 2131492984;
        public static final int edit_annotations = 2131492985;
        public static final int enter_password = 2131492986;
        public static final int entering_reflow_mode = 2131492987;
        public static final int fill_out_text_field = 2131492991;
        public static final int format_currently_not_supported = 2131492992;
        public static final int highlight = 2131492998;
        public static final int ink = 2131493004;
        public static final int leaving_reflow_mode = 2131493049;
        public static final int more = 2131493058;
        public static final int no = 2131493179;
        public static final int no_further_occurrences_found = 2131493182;
        public static final int no_media_hint = 2131493183;
        public static final int no_media_warning = 2131493184;
        public static final int no_text_selected = 2131493185;
        public static final int not_supported = 2131493186;
        public static final int nothing_to_save = 2131493188;
        public static final int okay = 2131493191;
        public static final int outline_title = 2131493194;
        public static final int parent_directory = 2131493195;
        public static final int picker_title_App_Ver_Dir = 2131493196;
        public static final int print = 2131493198;
        public static final int print_failed = 2131493202;
        public static final int save = 2131493205;
        public static final int search = 2131493208;
        public static final int search_backwards = 2131493209;
        public static final int search_document = 2131493210;
        public static final int search_forwards = 2131493211;
        public static final int searching_ = 2131493212;
        public static final int select = 2131493213;
        public static final int select_text = 2131493215;
        public static final int strike_out = 2131493224;
        public static final int text_not_found = 2131493230;
        public static final int toggle_links = 2131493241;
        public static final int toggle_reflow_mode = 2131493242;
        public static final int underline = 2131493244;
        public static final int version = 2131493248;
        public static final int yes = 2131493252;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131558400;
    }
}
