package com.huawei.support.widget.hwcolumnlayout;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int emui_cs_button_gutter = 2131034204;
        public static final int emui_cs_button_margin = 2131034205;
        public static final int emui_cs_bubble_gutter = 2131034202;
        public static final int emui_cs_bubble_margin = 2131034203;
        public static final int emui_cs_menu_gutter = 2131034216;
        public static final int emui_cs_menu_margin = 2131034217;
        public static final int emui_cs_toast_gutter = 2131034222;
        public static final int emui_cs_toast_margin = 2131034223;
        public static final int emui_cs_small_bottomtab_gutter = 2131034218;
        public static final int emui_cs_small_bottomtab_margin = 2131034219;
        public static final int emui_cs_large_bottomtab_gutter = 2131034212;
        public static final int emui_cs_large_bottomtab_margin = 2131034213;
        public static final int emui_cs_small_toolbar_gutter = 2131034220;
        public static final int emui_cs_small_toolbar_margin = 2131034221;
        public static final int emui_cs_large_toolbar_gutter = 2131034214;
        public static final int emui_cs_large_toolbar_margin = 2131034215;
        public static final int emui_cs_card_gutter = 2131034206;
        public static final int emui_cs_card_margin = 2131034207;
        public static final int emui_cs_content_gutter = 2131034208;
        public static final int emui_cs_content_margin = 2131034209;
        public static final int emui_cs_double_button_gutter = 2131034210;
        public static final int emui_cs_double_button_margin = 2131034211;

        private dimen() {
        }
    }

    public static final class integer {
        public static final int emui_cs_button_count = 2131230726;
        public static final int emui_cs_button_max_count = 2131230727;
        public static final int emui_cs_bubble_count = 2131230724;
        public static final int emui_cs_bubble_max_count = 2131230725;
        public static final int emui_cs_menu_count = 2131230738;
        public static final int emui_cs_menu_max_count = 2131230739;
        public static final int emui_cs_toast_count = 2131230744;
        public static final int emui_cs_toast_max_count = 2131230745;
        public static final int emui_cs_small_bottomtab_count = 2131230740;
        public static final int emui_cs_small_bottomtab_max_count = 2131230741;
        public static final int emui_cs_large_bottomtab_count = 2131230734;
        public static final int emui_cs_large_bottomtab_max_count = 2131230735;
        public static final int emui_cs_small_toolbar_count = 2131230742;
        public static final int emui_cs_small_toolbar_max_count = 2131230743;
        public static final int emui_cs_large_toolbar_count = 2131230736;
        public static final int emui_cs_large_toolbar_max_count = 2131230737;
        public static final int emui_cs_card_count = 2131230728;
        public static final int emui_cs_card_max_count = 2131230729;
        public static final int emui_cs_content_count = 2131230730;
        public static final int emui_cs_content_max_count = 2131230731;
        public static final int emui_cs_double_button_count = 2131230732;
        public static final int emui_cs_double_button_max_count = 2131230733;
        public static final int emui_cs_total_count = 2131230746;

        private integer() {
        }
    }

    public static final class attr {
        public static final int hwColumnType = 2130837643;

        private attr() {
        }
    }

    public static final class id {
        public static final int bubble_type = 2131165221;
        public static final int card_type = 2131165224;
        public static final int button_type = 2131165223;
        public static final int content_type = 2131165237;

        private id() {
        }
    }

    public static final class styleable {
        public static final int HwColumnFrameLayout_hwColumnType = 0;
        public static final int HwColumnLinearLayout_hwColumnType = 0;
        public static final int HwColumnRelativeLayout_hwColumnType = 0;
        public static final int[] HwColumnFrameLayout = {attr.hwColumnType};
        public static final int[] HwColumnLinearLayout = {attr.hwColumnType};
        public static final int[] HwColumnRelativeLayout = {attr.hwColumnType};

        private styleable() {
        }
    }
}
