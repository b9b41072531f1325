package com.peltevel.alzclear;

public final class R {
  private R() {}

  public static final class color {
    private color() {
    }

    public static int black = 0x7f050021;

    public static int ic_launcher_background = 0x7f050060;

    public static int purple_200 = 0x7f0502f9;

    public static int purple_500 = 0x7f0502fa;

    public static int purple_700 = 0x7f0502fb;

    public static int teal_200 = 0x7f050308;

    public static int teal_700 = 0x7f050309;

    public static int white = 0x7f05030e;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 0x7f070090;

    public static int ic_launcher_foreground = 0x7f070091;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {
    }

    public static int ambientlight = 0x7f0f0000;

    public static int birds = 0x7f0f0001;

    public static int rain = 0x7f0f0002;

    public static int thunder = 0x7f0f0003;

    public static int wind = 0x7f0f0004;
  }

  public static final class string {
    private string() {
    }

    public static int add_comment_hint = 0x7f10001b;

    public static int app_name = 0x7f10001d;

    public static int audio_title = 0x7f10001f;

    public static int auto_brightness_label = 0x7f100020;

    public static int base_frequency = 0x7f100021;

    public static int cancel = 0x7f10002f;

    public static int cancel_selection = 0x7f100030;

    public static int change_file = 0x7f100031;

    public static int color_a = 0x7f100038;

    public static int color_b = 0x7f100039;

    public static int color_hex_label = 0x7f10003a;

    public static int custom_audio_title = 0x7f10003b;

    public static int evening_cleansing = 0x7f100041;

    public static int feedback_button = 0x7f100045;

    public static int file_selected_prefix = 0x7f100046;

    public static int flicker_bw = 0x7f100047;

    public static int flicker_custom = 0x7f100048;

    public static int flicker_duty = 0x7f100049;

    public static int flicker_isf = 0x7f10004a;

    public static int flicker_mode = 0x7f10004b;

    public static int flicker_symmetric = 0x7f10004c;

    public static int flicker_title = 0x7f10004d;

    public static int for_experts = 0x7f10004e;

    public static int freq_gamma = 0x7f10004f;

    public static int freq_theta = 0x7f100050;

    public static int frequency_title = 0x7f100051;

    public static int full_brightness_label = 0x7f100052;

    public static int glitch_dialog_message = 0x7f100053;

    public static int glitch_dialog_ok = 0x7f100054;

    public static int glitch_dialog_title = 0x7f100055;

    public static int glitches_count = 0x7f100056;

    public static int headphones_needed = 0x7f100057;

    public static int hist_apply = 0x7f100059;

    public static int hist_audio_source = 0x7f10005a;

    public static int hist_delete = 0x7f10005b;

    public static int hist_expert_mode = 0x7f10005c;

    public static int hist_flicker_mode = 0x7f10005d;

    public static int hist_frequency = 0x7f10005e;

    public static int hist_full_brightness = 0x7f10005f;

    public static int hist_nature_sounds = 0x7f100060;

    public static int hist_split_screen = 0x7f100061;

    public static int hist_stimulation = 0x7f100062;

    public static int hist_symmetric = 0x7f100063;

    public static int hist_technical = 0x7f100064;

    public static int hist_theta_timer = 0x7f100065;

    public static int hist_theta_timer_value = 0x7f100066;

    public static int history_empty = 0x7f100067;

    public static int history_title = 0x7f100068;

    public static int hue = 0x7f100069;

    public static int info_installed_version = 0x7f10006d;

    public static int info_latest_version = 0x7f10006e;

    public static int info_text = 0x7f10006f;

    public static int info_title = 0x7f100070;

    public static int info_up_to_date = 0x7f100071;

    public static int lang_cs = 0x7f100073;

    public static int lang_de = 0x7f100074;

    public static int lang_en = 0x7f100075;

    public static int language_selection = 0x7f100076;

    public static int low_refresh_rate_message = 0x7f100079;

    public static int low_refresh_rate_title = 0x7f10007a;

    public static int luminance = 0x7f10007b;

    public static int mode_am = 0x7f1000db;

    public static int mode_binaural = 0x7f1000dc;

    public static int mode_none = 0x7f1000dd;

    public static int modulation_depth = 0x7f1000de;

    public static int more_info_button = 0x7f1000df;

    public static int music_default = 0x7f10011e;

    public static int music_delete = 0x7f10011f;

    public static int music_empty = 0x7f100120;

    public static int music_import = 0x7f100121;

    public static int music_name_hint = 0x7f100122;

    public static int music_rename = 0x7f100123;

    public static int music_rename_dialog = 0x7f100124;

    public static int music_title = 0x7f100125;

    public static int music_use = 0x7f100126;

    public static int nature_sounds = 0x7f100127;

    public static int nav_gamma = 0x7f100128;

    public static int nav_history = 0x7f100129;

    public static int nav_info = 0x7f10012a;

    public static int nav_music = 0x7f10012c;

    public static int nav_theta = 0x7f10012d;

    public static int no = 0x7f10012f;

    public static int no_file_selected = 0x7f100130;

    public static int noise_black = 0x7f100131;

    public static int noise_brown = 0x7f100132;

    public static int noise_music = 0x7f100133;

    public static int noise_music_volume = 0x7f100134;

    public static int noise_pink = 0x7f100135;

    public static int noise_silence = 0x7f100136;

    public static int noise_type = 0x7f100137;

    public static int preview_title = 0x7f10013e;

    public static int recommended_program = 0x7f100141;

    public static int saturation = 0x7f100142;

    public static int save = 0x7f100143;

    public static int save_comment = 0x7f100144;

    public static int select_file = 0x7f100149;

    public static int sound_birds = 0x7f10014d;

    public static int sound_rain = 0x7f10014e;

    public static int sound_thunder = 0x7f10014f;

    public static int sound_wind = 0x7f100150;

    public static int split_screen = 0x7f100151;

    public static int standard_therapy = 0x7f100152;

    public static int start_button = 0x7f100153;

    public static int start_fullscreen = 0x7f100154;

    public static int start_preview = 0x7f100155;

    public static int start_timer = 0x7f100156;

    public static int stimulation_mode = 0x7f10015b;

    public static int stop_button = 0x7f10015c;

    public static int stop_preview = 0x7f10015d;

    public static int stop_timer = 0x7f10015e;

    public static int timer_finished = 0x7f100162;

    public static int timer_minutes = 0x7f100163;

    public static int timer_off = 0x7f100164;

    public static int timer_phase_active = 0x7f100165;

    public static int timer_phase_fading_in = 0x7f100166;

    public static int timer_phase_fading_out = 0x7f100167;

    public static int timer_phase_waiting = 0x7f100168;

    public static int timer_remaining = 0x7f100169;

    public static int timer_sleep_title = 0x7f10016a;

    public static int timer_start_after = 0x7f10016b;

    public static int timer_stop_after = 0x7f10016c;

    public static int timer_title = 0x7f10016d;

    public static int tone_volume = 0x7f10016e;

    public static int update_available_message = 0x7f100171;

    public static int update_available_title = 0x7f100172;

    public static int update_button_later = 0x7f100173;

    public static int update_button_play_store = 0x7f100174;

    public static int value = 0x7f100175;

    public static int warning_60hz = 0x7f100176;

    public static int yes = 0x7f100177;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_AlzClear = 0x7f110210;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int locales_config = 0x7f130002;
  }
}
