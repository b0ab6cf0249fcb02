/*
 * Holds a fixed table of int constants, one per named drawable image, for code that refers to
 * those images by number. Three fields are set where they are declared. The rest are blank finals
 * that the static initializer fills in once, when the class is first initialized. No code here
 * reads or changes a value afterwards.
 */
package com.google.android.gms;

/**
 * The class is final, so it can't be subclassed, and every field is a static constant read
 * directly as R$drawable.name.
 */
public final class R$drawable {
    public static final int common_signin_btn_icon_dark;
    public static final int common_signin_btn_icon_disabled_dark;
    public static final int common_signin_btn_icon_disabled_focus_dark;
    public static final int common_signin_btn_icon_disabled_focus_light;
    public static final int common_signin_btn_icon_disabled_light;
    /**
     * Being set inline to a literal makes this a compile-time constant, so javac copies 2130837636
     * into every class that reads it; a change here only reaches callers that are recompiled.
     */
    public static final int common_signin_btn_icon_focus_dark = 2130837636;
    public static final int common_signin_btn_icon_focus_light;
    public static final int common_signin_btn_icon_light;
    public static final int common_signin_btn_icon_normal_dark = 2130837639;
    public static final int common_signin_btn_icon_normal_light;
    public static final int common_signin_btn_icon_pressed_dark;
    public static final int common_signin_btn_icon_pressed_light;
    public static final int common_signin_btn_text_dark = 2130837643;
    public static final int common_signin_btn_text_disabled_dark;
    public static final int common_signin_btn_text_disabled_focus_dark;
    public static final int common_signin_btn_text_disabled_focus_light;
    public static final int common_signin_btn_text_disabled_light;
    public static final int common_signin_btn_text_focus_dark;
    public static final int common_signin_btn_text_focus_light;
    public static final int common_signin_btn_text_light;
    public static final int common_signin_btn_text_normal_dark;
    public static final int common_signin_btn_text_normal_light;
    public static final int common_signin_btn_text_pressed_dark;
    public static final int common_signin_btn_text_pressed_light;
    public static final int ic_plusone_medium_off_client;
    public static final int ic_plusone_small_off_client;
    public static final int ic_plusone_standard_off_client;
    public static final int ic_plusone_tall_off_client;
    public static final int powered_by_google_dark;
    public static final int powered_by_google_light;

    static {
        // In declaration order, the common_signin values, including the three set inline, run one
        // apart from 2130837631 up to 2130837654, and each value is distinct.
        common_signin_btn_icon_dark = 2130837631;
        common_signin_btn_icon_light = 2130837638;
        common_signin_btn_text_light = 2130837650;
        common_signin_btn_icon_disabled_dark = 2130837632;
        common_signin_btn_icon_disabled_focus_dark = 2130837633;
        common_signin_btn_icon_disabled_focus_light = 2130837634;
        common_signin_btn_icon_disabled_light = 2130837635;
        common_signin_btn_icon_focus_light = 2130837637;
        common_signin_btn_icon_normal_light = 2130837640;
        common_signin_btn_icon_pressed_dark = 2130837641;
        common_signin_btn_icon_pressed_light = 2130837642;
        common_signin_btn_text_disabled_dark = 2130837644;
        common_signin_btn_text_disabled_focus_dark = 2130837645;
        common_signin_btn_text_disabled_focus_light = 2130837646;
        common_signin_btn_text_disabled_light = 2130837647;
        common_signin_btn_text_focus_dark = 2130837648;
        common_signin_btn_text_focus_light = 2130837649;
        common_signin_btn_text_normal_dark = 2130837651;
        common_signin_btn_text_normal_light = 2130837652;
        common_signin_btn_text_pressed_dark = 2130837653;
        common_signin_btn_text_pressed_light = 2130837654;
        // These six values lie outside the common_signin run, in two separate pairs of consecutive
        // numbers.
        ic_plusone_medium_off_client = 2130837713;
        ic_plusone_small_off_client = 2130837714;
        ic_plusone_standard_off_client = 2130837715;
        ic_plusone_tall_off_client = 2130837716;
        powered_by_google_dark = 2130837747;
        powered_by_google_light = 2130837748;
    }
}
