package androidx.browser;

public final class R
{
  public static final class dimen
  {
    public static final int browser_actions_context_menu_max_width = 2131165259;
    public static final int browser_actions_context_menu_min_padding = 2131165260;
    public static final int compat_button_inset_horizontal_material = 2131165269;
    public static final int compat_button_inset_vertical_material = 2131165270;
    public static final int compat_button_padding_horizontal_material = 2131165271;
    public static final int compat_button_padding_vertical_material = 2131165272;
    public static final int compat_control_corner_material = 2131165273;
    public static final int compat_notification_large_icon_max_height = 2131165274;
    public static final int compat_notification_large_icon_max_width = 2131165275;
    public static final int notification_action_icon_size = 2131165387;
    public static final int notification_action_text_size = 2131165388;
    public static final int notification_big_circle_margin = 2131165389;
    public static final int notification_content_margin_start = 2131165390;
    public static final int notification_large_icon_height = 2131165391;
    public static final int notification_large_icon_width = 2131165392;
    public static final int notification_main_column_padding_top = 2131165393;
    public static final int notification_media_narrow_margin = 2131165394;
    public static final int notification_right_icon_size = 2131165395;
    public static final int notification_right_side_padding_top = 2131165396;
    public static final int notification_small_icon_background_padding = 2131165397;
    public static final int notification_small_icon_size_as_large = 2131165398;
    public static final int notification_subtext_size = 2131165399;
    public static final int notification_top_pad = 2131165400;
    public static final int notification_top_pad_large_text = 2131165401;
  }
}
