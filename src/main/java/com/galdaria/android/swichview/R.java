package com.galdaria.android.swichview;

public final class R {
  private R() {
  }
  public static final class attr {
    public static final int background_act=0x7f030037;
    public static final int background_inact=0x7f030038;
    public static final int background_switch=0x7f030039;
    public static final int coordinatorLayoutStyle=0x7f030072;
    public static final int font=0x7f03008b;
    public static final int fontProviderAuthority=0x7f03008d;
    public static final int fontProviderCerts=0x7f03008e;
    public static final int fontProviderFetchStrategy=0x7f03008f;
    public static final int fontProviderFetchTimeout=0x7f030090;
    public static final int fontProviderPackage=0x7f030091;
    public static final int fontProviderQuery=0x7f030092;
    public static final int fontStyle=0x7f030093;
    public static final int fontWeight=0x7f030094;
    public static final int keylines=0x7f0300a6;
    public static final int layout_anchor=0x7f0300ad;
    public static final int layout_anchorGravity=0x7f0300ae;
    public static final int layout_behavior=0x7f0300af;
    public static final int layout_dodgeInsetEdges=0x7f0300d9;
    public static final int layout_insetEdge=0x7f0300e2;
    public static final int layout_keyline=0x7f0300e3;
    public static final int statusBarBackground=0x7f03014e;
    public static final int text_off=0x7f030165;
    public static final int text_on=0x7f030166;

    private attr() {
    }
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs=0x7f040000;

    private bool() {
    }
  }
  public static final class color {
    public static final int notification_action_color_filter=0x7f050055;
    public static final int notification_icon_bg_color=0x7f050056;
    public static final int notification_material_background_media_default_color=0x7f050057;
    public static final int primary_text_default_material_dark=0x7f05005d;
    public static final int ripple_material_light=0x7f050062;
    public static final int secondary_text_default_material_dark=0x7f050063;
    public static final int secondary_text_default_material_light=0x7f050064;

    private color() {
    }
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material=0x7f06004c;
    public static final int compat_button_inset_vertical_material=0x7f06004d;
    public static final int compat_button_padding_horizontal_material=0x7f06004e;
    public static final int compat_button_padding_vertical_material=0x7f06004f;
    public static final int compat_control_corner_material=0x7f060050;
    public static final int notification_action_icon_size=0x7f06008a;
    public static final int notification_action_text_size=0x7f06008b;
    public static final int notification_big_circle_margin=0x7f06008c;
    public static final int notification_content_margin_start=0x7f06008d;
    public static final int notification_large_icon_height=0x7f06008e;
    public static final int notification_large_icon_width=0x7f06008f;
    public static final int notification_main_column_padding_top=0x7f060090;
    public static final int notification_media_narrow_margin=0x7f060091;
    public static final int notification_right_icon_size=0x7f060092;
    public static final int notification_right_side_padding_top=0x7f060093;
    public static final int notification_small_icon_background_padding=0x7f060094;
    public static final int notification_small_icon_size_as_large=0x7f060095;
    public static final int notification_subtext_size=0x7f060096;
    public static final int notification_top_pad=0x7f060097;
    public static final int notification_top_pad_large_text=0x7f060098;

    private dimen() {
    }
  }
  public static final class drawable {

    public static final int com_appsphere_bg_switch_act=0x7f07005a;
    public static final int com_appsphere_bg_switch_inact=0x7f07005b;
    public static final int com_appsphere_button_switch=0x7f07005c;
    public static final int ic_launcher=0x7f070082;
    public static final int notification_action_background=0x7f07009b;
    public static final int notification_bg=0x7f07009c;
    public static final int notification_bg_low=0x7f07009d;
    public static final int notification_bg_low_normal=0x7f07009e;
    public static final int notification_bg_low_pressed=0x7f07009f;
    public static final int notification_bg_normal=0x7f0700a0;
    public static final int notification_bg_normal_pressed=0x7f0700a1;
    public static final int notification_icon_background=0x7f0700a2;
    public static final int notification_template_icon_bg=0x7f0700a3;
    public static final int notification_template_icon_low_bg=0x7f0700a4;
    public static final int notification_tile_bg=0x7f0700a5;
    public static final int notify_panel_notification_icon_bg=0x7f0700a6;

    private drawable() {
    }
  }
  public static final class id {
    public static final int action0=0x7f080009;
    public static final int action_container=0x7f080011;
    public static final int action_divider=0x7f080013;
    public static final int action_image=0x7f080014;
    public static final int action_text=0x7f08001a;
    public static final int actions=0x7f08001d;
    public static final int async=0x7f080025;
    public static final int blocking=0x7f08002d;
    public static final int bottom=0x7f080030;
    public static final int cancel_action=0x7f080034;
    public static final int chronometer=0x7f08004a;
    public static final int end=0x7f080062;
    public static final int end_padder=0x7f080063;
    public static final int forever=0x7f08006c;
    public static final int icon=0x7f080078;
    public static final int icon_group=0x7f080079;
    public static final int info=0x7f08007d;
    public static final int italic=0x7f08007f;
    public static final int left=0x7f080082;
    public static final int line1=0x7f080086;
    public static final int line3=0x7f080087;
    public static final int media_actions=0x7f0800af;
    public static final int none=0x7f0800b5;
    public static final int normal=0x7f0800b6;
    public static final int notification_background=0x7f0800b7;
    public static final int notification_main_column=0x7f0800b8;
    public static final int notification_main_column_container=0x7f0800b9;
    public static final int right=0x7f0800d5;
    public static final int right_icon=0x7f0800d6;
    public static final int right_side=0x7f0800d7;
    public static final int start=0x7f080106;
    public static final int status_bar_latest_event_content=0x7f080107;
    public static final int tag_transition_group=0x7f08010d;
    public static final int text=0x7f080110;
    public static final int text2=0x7f080111;
    public static final int time=0x7f08011a;
    public static final int title=0x7f08011b;

    public static final int top=0x7f080124;

    private id() {
    }
  }
  public static final class integer {
    public static final int cancel_button_image_alpha=0x7f090002;
    public static final int status_bar_notification_info_maxnum=0x7f090007;

    private integer() {
    }
  }

  public static final class layout {

    public static final int activity_main=0x7f0a001c;
    public static final int notification_action=0x7f0a0044;
    public static final int notification_action_tombstone=0x7f0a0045;
    public static final int notification_media_action=0x7f0a0046;
    public static final int notification_media_cancel_action=0x7f0a0047;
    public static final int notification_template_big_media=0x7f0a0048;
    public static final int notification_template_big_media_custom=0x7f0a0049;
    public static final int notification_template_big_media_narrow=0x7f0a004a;
    public static final int notification_template_big_media_narrow_custom=0x7f0a004b;
    public static final int notification_template_custom_big=0x7f0a004c;

    public static final int notification_template_icon_group=0x7f0a004d;
    public static final int notification_template_lines_media=0x7f0a004e;
    public static final int notification_template_media=0x7f0a004f;
    public static final int notification_template_media_custom=0x7f0a0050;
    public static final int notification_template_part_chronometer=0x7f0a0051;
    public static final int notification_template_part_time=0x7f0a0052;

    private layout() {
    }
  }
  public static final class string {
    public static final int app_name=0x7f0d0053;

    public static final int hello_world=0x7f0d006a;

    public static final int menu_settings=0x7f0d0074;

    public static final int status_bar_notification_info_overflow=0x7f0d0081;

    private string() {
    }
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f0e0005;
    public static final int AppTheme=0x7f0e0006;
    public static final int TextAppearance_Compat_Notification=0x7f0e00f1;
    public static final int TextAppearance_Compat_Notification_Info=0x7f0e00f2;
    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0e00f3;
    public static final int TextAppearance_Compat_Notification_Line2=0x7f0e00f4;
    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0e00f5;
    public static final int TextAppearance_Compat_Notification_Media=0x7f0e00f6;
    public static final int TextAppearance_Compat_Notification_Time=0x7f0e00f7;
    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0e00f8;
    public static final int TextAppearance_Compat_Notification_Title=0x7f0e00f9;
    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0e00fa;
    public static final int Widget_Compat_NotificationActionContainer=0x7f0e0163;
    public static final int Widget_Compat_NotificationActionText=0x7f0e0164;
    public static final int Widget_Support_CoordinatorLayout=0x7f0e016d;

    private style() {
    }
  }
  public static final class styleable {
    public static final int[] CoordinatorLayout=      {0x7f0300a6, R.attr.statusBarBackground};
    public static final int CoordinatorLayout_keylines=0;
    public static final int CoordinatorLayout_statusBarBackground=1;
    public static final int[] CoordinatorLayout_Layout=new int[]{  0x010100b3, 0x7f0300ad, 0x7f0300ae, 0x7f0300af, 0x7f0300d9, 0x7f0300e2, 0x7f0300e3  };
    public static final int CoordinatorLayout_Layout_android_layout_gravity=0;
    public static final int CoordinatorLayout_Layout_layout_anchor=1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity=2;
    public static final int CoordinatorLayout_Layout_layout_behavior=3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge=5;
    public static final int CoordinatorLayout_Layout_layout_keyline=6;
    public static final int[] FontFamily=new int[]{  0x7f03008d, 0x7f03008e, 0x7f03008f, 0x7f030090, 0x7f030091, 0x7f030092  };
    public static final int[] FontFamilyFont=new int[]{  0x01010532, 0x01010533, 0x0101053f, 0x7f03008b, 0x7f030093, 0x7f030094  };
    public static final int FontFamilyFont_android_font=0;
    public static final int FontFamilyFont_android_fontStyle=2;
    public static final int FontFamilyFont_android_fontWeight=1;
    public static final int FontFamilyFont_font=3;
    public static final int FontFamilyFont_fontStyle=4;
    public static final int FontFamilyFont_fontWeight=5;
    public static final int FontFamily_fontProviderAuthority=0;
    public static final int FontFamily_fontProviderCerts=1;
    public static final int FontFamily_fontProviderFetchStrategy=2;
    public static final int FontFamily_fontProviderFetchTimeout=3;
    public static final int FontFamily_fontProviderPackage=4;
    public static final int FontFamily_fontProviderQuery=5;

    public static final int[] SwitchView=new int[]{  0x7f030037, 0x7f030038,0x7f030039, 0x7f030165, 0x7f030166  };
    public static final int SwitchView_background_act=0;
    public static final int SwitchView_background_inact=1;
    public static final int SwitchView_background_switch=2;
    public static final int SwitchView_text_off=3;
    public static final int SwitchView_text_on=4;

    private styleable() {
    }
  }
}
