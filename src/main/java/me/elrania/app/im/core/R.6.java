package me.elrania.app.im.core;

public final class R {

    public static final class styleable {
        private styleable() {}

        public static int[] CircleImageView = { 0x7f0400a8, 0x7f0400a9, 0x7f0400aa, 0x7f0400ab };
        public static int CircleImageView_civ_border_color = 0x00000000;
        public static int CircleImageView_civ_border_overlay = 0x00000001;
        public static int CircleImageView_civ_border_width = 0x00000002;
        public static int CircleImageView_civ_circle_background_color = 0x00000003;

        public static int[] CircleProgress = { 0x7f04005c, 0x7f0400ef, 0x7f040141, 0x7f040142, 0x7f040183, 0x7f040185, 0x7f04022f, 0x7f040260, 0x7f040262, 0x7f04033a, 0x7f04033d };
        public static int CircleProgress_bgColor = 0x00000000;
        public static int CircleProgress_currProgress = 0x00000001;
        public static int CircleProgress_foreEndColor = 0x00000002;
        public static int CircleProgress_foreStartColor = 0x00000003;
        public static int CircleProgress_isCircleCorner = 0x00000004;
        public static int CircleProgress_isSolid = 0x00000005;
        public static int CircleProgress_maxProgress = 0x00000006;
        public static int CircleProgress_progressInitialPosition = 0x00000007;
        public static int CircleProgress_progressWidth = 0x00000008;
        public static int CircleProgress_useAnimation = 0x00000009;
        public static int CircleProgress_useGradient = 0x0000000a;

        public static int[] CircularProgressBar = { 0x7f0400e1, 0x7f0400e2, 0x7f0400e3, 0x7f0400e4, 0x7f0400e5, 0x7f0400e6, 0x7f0400e7, 0x7f0400e8 };
        public static int CircularProgressBar_cpbStyle = 0x00000000;
        public static int CircularProgressBar_cpb_color = 0x00000001;
        public static int CircularProgressBar_cpb_colors = 0x00000002;
        public static int CircularProgressBar_cpb_max_sweep_angle = 0x00000003;
        public static int CircularProgressBar_cpb_min_sweep_angle = 0x00000004;
        public static int CircularProgressBar_cpb_rotation_speed = 0x00000005;
        public static int CircularProgressBar_cpb_stroke_width = 0x00000006;
        public static int CircularProgressBar_cpb_sweep_speed = 0x00000007;

        public static int[] CommonStyle = { 0x7f040165, 0x7f04016c, 0x7f04016e, 0x7f04030d, 0x7f04030f };
        public static int CommonStyle_icon_height = 0x00000000;
        public static int CommonStyle_icon_size = 0x00000001;
        public static int CommonStyle_icon_width = 0x00000002;
        public static int CommonStyle_text_color = 0x00000003;
        public static int CommonStyle_text_size = 0x00000004;

        public static int[] CropImageView = { 0x7f0400e9, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400ed, 0x7f0400ee };
        public static int CropImageView_cropBorderColor = 0x00000000;
        public static int CropImageView_cropBorderWidth = 0x00000001;
        public static int CropImageView_cropFocusHeight = 0x00000002;
        public static int CropImageView_cropFocusWidth = 0x00000003;
        public static int CropImageView_cropMaskColor = 0x00000004;
        public static int CropImageView_cropStyle = 0x00000005;

        public static int[] DTToolbar = { 0x7f040037, 0x7f040038, 0x7f04027d, 0x7f04027e, 0x7f04027f, 0x7f04031a, 0x7f040325 };
        public static int DTToolbar_back_icon = 0x00000000;
        public static int DTToolbar_back_icon_visible = 0x00000001;
        public static int DTToolbar_right_menu = 0x00000002;
        public static int DTToolbar_right_menu_color = 0x00000003;
        public static int DTToolbar_right_menu_visible = 0x00000004;
        public static int DTToolbar_title = 0x00000005;
        public static int DTToolbar_title_color = 0x00000006;

        public static int[] DragTopLayout = { 0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010d, 0x7f04010e, 0x7f04010f };
        public static int DragTopLayout_dtlCaptureTop = 0x00000000;
        public static int DragTopLayout_dtlCollapseOffset = 0x00000001;
        public static int DragTopLayout_dtlDragContentView = 0x00000002;
        public static int DragTopLayout_dtlOpen = 0x00000003;
        public static int DragTopLayout_dtlOverDrag = 0x00000004;
        public static int DragTopLayout_dtlTopView = 0x00000005;

        public static int[] FlowLayout = { 0x010100af, 0x010100c4, 0x7f0400f2, 0x7f04018e, 0x7f0401a1, 0x7f0401fd, 0x7f040348 };
        public static int FlowLayout_android_gravity = 0x00000000;
        public static int FlowLayout_android_orientation = 0x00000001;
        public static int FlowLayout_debugDraw = 0x00000002;
        public static int FlowLayout_itemSpacing = 0x00000003;
        public static int FlowLayout_layoutDirection = 0x00000004;
        public static int FlowLayout_lineSpacing = 0x00000005;
        public static int FlowLayout_weightDefault = 0x00000006;

        public static int[] FlowLayout_LayoutParams = { 0x010100b3, 0x7f0401e8, 0x7f0401f2 };
        public static int FlowLayout_LayoutParams_android_layout_gravity = 0x00000000;
        public static int FlowLayout_LayoutParams_layout_newLine = 0x00000001;
        public static int FlowLayout_LayoutParams_layout_weight = 0x00000002;

        public static int[] Gallery = { 0x0101004c };
        public static int Gallery_android_galleryItemBackground = 0x00000000;

        public static int[] IconNameArrowItem = { 0x7f0400f8, 0x7f040166, 0x7f040168, 0x7f040169, 0x7f04016a, 0x7f04016b, 0x7f04016d };
        public static int IconNameArrowItem_divide = 0x00000000;
        public static int IconNameArrowItem_icon_left = 0x00000001;
        public static int IconNameArrowItem_icon_left_size = 0x00000002;
        public static int IconNameArrowItem_icon_right = 0x00000003;
        public static int IconNameArrowItem_icon_right_extra_icon = 0x00000004;
        public static int IconNameArrowItem_icon_right_text = 0x00000005;
        public static int IconNameArrowItem_icon_text = 0x00000006;

        public static int[] ItemCommon = { 0x7f040147, 0x7f040148, 0x7f0401f5, 0x7f0401f6, 0x7f0401f7 };
        public static int ItemCommon_has_down_divide = 0x00000000;
        public static int ItemCommon_has_up_divide = 0x00000001;
        public static int ItemCommon_left_text = 0x00000002;
        public static int ItemCommon_left_text_color = 0x00000003;
        public static int ItemCommon_left_text_size = 0x00000004;

        public static int[] ItemIconWithText = { 0x7f040157, 0x7f040165, 0x7f04016c, 0x7f04016e, 0x7f0402ec, 0x7f04030d, 0x7f04030f };
        public static int ItemIconWithText_icon = 0x00000000;
        public static int ItemIconWithText_icon_height = 0x00000001;
        public static int ItemIconWithText_icon_size = 0x00000002;
        public static int ItemIconWithText_icon_width = 0x00000003;
        public static int ItemIconWithText_text = 0x00000004;
        public static int ItemIconWithText_text_color = 0x00000005;
        public static int ItemIconWithText_text_size = 0x00000006;

        public static int[] ItemInviteView = { 0x7f04017f, 0x7f040180, 0x7f040181, 0x7f040182 };
        public static int ItemInviteView_invite_has_down_divide = 0x00000000;
        public static int ItemInviteView_invite_has_up_divide = 0x00000001;
        public static int ItemInviteView_invite_icon = 0x00000002;
        public static int ItemInviteView_invite_text = 0x00000003;

        public static int[] ItemNormalView = { 0x7f040146, 0x7f04030e };
        public static int ItemNormalView_has_divide = 0x00000000;
        public static int ItemNormalView_text_left = 0x00000001;

        public static int[] ItemProfileNormal = { 0x7f0400f9, 0x7f040195 };
        public static int ItemProfileNormal_divide_type = 0x00000000;
        public static int ItemProfileNormal_label = 0x00000001;

        public static int[] ItemShareView = { 0x7f040157, 0x7f0402ec };
        public static int ItemShareView_icon = 0x00000000;
        public static int ItemShareView_text = 0x00000001;

        public static int[] ItemWithArrowView = { 0x7f040147, 0x7f040148, 0x7f0401f5, 0x7f0401f6, 0x7f0401f7 };
        public static int ItemWithArrowView_has_down_divide = 0x00000000;
        public static int ItemWithArrowView_has_up_divide = 0x00000001;
        public static int ItemWithArrowView_left_text = 0x00000002;
        public static int ItemWithArrowView_left_text_color = 0x00000003;
        public static int ItemWithArrowView_left_text_size = 0x00000004;

        public static int[] ItemWithToggleView = { 0x7f040147, 0x7f040148, 0x7f040186, 0x7f0401f5 };
        public static int ItemWithToggleView_has_down_divide = 0x00000000;
        public static int ItemWithToggleView_has_up_divide = 0x00000001;
        public static int ItemWithToggleView_is_checked = 0x00000002;
        public static int ItemWithToggleView_left_text = 0x00000003;

        public static int[] KeypadNumStyle = { 0x7f0401f8, 0x7f0401f9, 0x7f0401fa, 0x7f04023c, 0x7f04023e, 0x7f04023f };
        public static int KeypadNumStyle_letters = 0x00000000;
        public static int KeypadNumStyle_letters_color = 0x00000001;
        public static int KeypadNumStyle_letters_text_size = 0x00000002;
        public static int KeypadNumStyle_number = 0x00000003;
        public static int KeypadNumStyle_number_color = 0x00000004;
        public static int KeypadNumStyle_number_text_size = 0x00000005;

        public static int[] LotteryTaskItem = { 0x7f040210, 0x7f040211, 0x7f040212, 0x7f040213, 0x7f040214 };
        public static int LotteryTaskItem_lottery_divider_bottom = 0x00000000;
        public static int LotteryTaskItem_lottery_has_loading = 0x00000001;
        public static int LotteryTaskItem_lottery_task_done = 0x00000002;
        public static int LotteryTaskItem_lottery_task_icon = 0x00000003;
        public static int LotteryTaskItem_lottery_task_title = 0x00000004;

        public static int[] NumberProgressBar = { 0x7f040263, 0x7f040264, 0x7f040265, 0x7f040266, 0x7f040267, 0x7f040268, 0x7f040269, 0x7f04026a, 0x7f04026b, 0x7f04026c };
        public static int NumberProgressBar_progress_current = 0x00000000;
        public static int NumberProgressBar_progress_max = 0x00000001;
        public static int NumberProgressBar_progress_reached_bar_height = 0x00000002;
        public static int NumberProgressBar_progress_reached_color = 0x00000003;
        public static int NumberProgressBar_progress_text_color = 0x00000004;
        public static int NumberProgressBar_progress_text_offset = 0x00000005;
        public static int NumberProgressBar_progress_text_size = 0x00000006;
        public static int NumberProgressBar_progress_text_visibility = 0x00000007;
        public static int NumberProgressBar_progress_unreached_bar_height = 0x00000008;
        public static int NumberProgressBar_progress_unreached_color = 0x00000009;

        public static int[] NumberRunningTextView = { 0x7f040110, 0x7f040232, 0x7f040233, 0x7f040284, 0x7f04030c, 0x7f04033b };
        public static int NumberRunningTextView_duration = 0x00000000;
        public static int NumberRunningTextView_minMoney = 0x00000001;
        public static int NumberRunningTextView_minNum = 0x00000002;
        public static int NumberRunningTextView_runWhenChange = 0x00000003;
        public static int NumberRunningTextView_textType = 0x00000004;
        public static int NumberRunningTextView_useCommaFormat = 0x00000005;

        public static int[] PortoutStepView = { 0x7f0400f0 };
        public static int PortoutStepView_current_step = 0x00000000;

        public static int[] ProfileBottomButtons = { 0x7f0401f4, 0x7f04027c };
        public static int ProfileBottomButtons_leftText = 0x00000000;
        public static int ProfileBottomButtons_rightText = 0x00000001;

        public static int[] PullToRefresh = { 0x7f040235 };
        public static int PullToRefresh_mode = 0x00000000;

        public static int[] RecordView = { 0x7f0402b2, 0x7f0402b3 };
        public static int RecordView_slide_to_cancel_arrow = 0x00000000;
        public static int RecordView_slide_to_cancel_text = 0x00000001;

        public static int[] RightsItem = { 0x7f0400f8, 0x7f040166, 0x7f040167, 0x7f04016d };
        public static int RightsItem_divide = 0x00000000;
        public static int RightsItem_icon_left = 0x00000001;
        public static int RightsItem_icon_left_active = 0x00000002;
        public static int RightsItem_icon_text = 0x00000003;

        public static int[] RippleBackground = { 0x7f040274, 0x7f040275, 0x7f040276, 0x7f040277, 0x7f040278, 0x7f040279, 0x7f04027a };
        public static int RippleBackground_rb_color = 0x00000000;
        public static int RippleBackground_rb_duration = 0x00000001;
        public static int RippleBackground_rb_radius = 0x00000002;
        public static int RippleBackground_rb_rippleAmount = 0x00000003;
        public static int RippleBackground_rb_scale = 0x00000004;
        public static int RippleBackground_rb_strokeWidth = 0x00000005;
        public static int RippleBackground_rb_type = 0x00000006;

        public static int[] RoundImageView = { 0x7f040060, 0x7f040061, 0x7f0400db, 0x7f0400dc };
        public static int RoundImageView_border_color = 0x00000000;
        public static int RoundImageView_border_width = 0x00000001;
        public static int RoundImageView_corner_x = 0x00000002;
        public static int RoundImageView_corner_y = 0x00000003;

        public static int[] RoundKornerFrameLayout = { 0x7f040067, 0x7f040068, 0x7f0400da, 0x7f04032c, 0x7f04032d };
        public static int RoundKornerFrameLayout_bottom_left_corner_radius = 0x00000000;
        public static int RoundKornerFrameLayout_bottom_right_corner_radius = 0x00000001;
        public static int RoundKornerFrameLayout_corner_radius = 0x00000002;
        public static int RoundKornerFrameLayout_top_left_corner_radius = 0x00000003;
        public static int RoundKornerFrameLayout_top_right_corner_radius = 0x00000004;

        public static int[] RoundKornerLinearLayout = { 0x7f040067, 0x7f040068, 0x7f0400da, 0x7f04032c, 0x7f04032d };
        public static int RoundKornerLinearLayout_bottom_left_corner_radius = 0x00000000;
        public static int RoundKornerLinearLayout_bottom_right_corner_radius = 0x00000001;
        public static int RoundKornerLinearLayout_corner_radius = 0x00000002;
        public static int RoundKornerLinearLayout_top_left_corner_radius = 0x00000003;
        public static int RoundKornerLinearLayout_top_right_corner_radius = 0x00000004;

        public static int[] RoundKornerRelativeLayout = { 0x7f040067, 0x7f040068, 0x7f0400da, 0x7f04032c, 0x7f04032d };
        public static int RoundKornerRelativeLayout_bottom_left_corner_radius = 0x00000000;
        public static int RoundKornerRelativeLayout_bottom_right_corner_radius = 0x00000001;
        public static int RoundKornerRelativeLayout_corner_radius = 0x00000002;
        public static int RoundKornerRelativeLayout_top_left_corner_radius = 0x00000003;
        public static int RoundKornerRelativeLayout_top_right_corner_radius = 0x00000004;

        public static int[] RoundProgressBar = { 0x7f04022b, 0x7f040261, 0x7f040281, 0x7f040282, 0x7f040283, 0x7f040303, 0x7f040308, 0x7f04030a };
        public static int RoundProgressBar_max = 0x00000000;
        public static int RoundProgressBar_progressStyle = 0x00000001;
        public static int RoundProgressBar_roundColor = 0x00000002;
        public static int RoundProgressBar_roundProgressColor = 0x00000003;
        public static int RoundProgressBar_roundWidth = 0x00000004;
        public static int RoundProgressBar_textColor = 0x00000005;
        public static int RoundProgressBar_textIsDisplayable = 0x00000006;
        public static int RoundProgressBar_textSize = 0x00000007;

        public static int[] ShimmerFrameLayout = { 0x7f040294, 0x7f040295, 0x7f040296, 0x7f040297, 0x7f040298, 0x7f040299, 0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d, 0x7f04029e, 0x7f04029f, 0x7f0402a0, 0x7f0402a1, 0x7f0402a2, 0x7f0402a3, 0x7f0402a4, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7 };
        public static int ShimmerFrameLayout_shimmer_auto_start = 0x00000000;
        public static int ShimmerFrameLayout_shimmer_base_alpha = 0x00000001;
        public static int ShimmerFrameLayout_shimmer_base_color = 0x00000002;
        public static int ShimmerFrameLayout_shimmer_clip_to_children = 0x00000003;
        public static int ShimmerFrameLayout_shimmer_colored = 0x00000004;
        public static int ShimmerFrameLayout_shimmer_direction = 0x00000005;
        public static int ShimmerFrameLayout_shimmer_dropoff = 0x00000006;
        public static int ShimmerFrameLayout_shimmer_duration = 0x00000007;
        public static int ShimmerFrameLayout_shimmer_fixed_height = 0x00000008;
        public static int ShimmerFrameLayout_shimmer_fixed_width = 0x00000009;
        public static int ShimmerFrameLayout_shimmer_height_ratio = 0x0000000a;
        public static int ShimmerFrameLayout_shimmer_highlight_alpha = 0x0000000b;
        public static int ShimmerFrameLayout_shimmer_highlight_color = 0x0000000c;
        public static int ShimmerFrameLayout_shimmer_intensity = 0x0000000d;
        public static int ShimmerFrameLayout_shimmer_repeat_count = 0x0000000e;
        public static int ShimmerFrameLayout_shimmer_repeat_delay = 0x0000000f;
        public static int ShimmerFrameLayout_shimmer_repeat_mode = 0x00000010;
        public static int ShimmerFrameLayout_shimmer_shape = 0x00000011;
        public static int ShimmerFrameLayout_shimmer_tilt = 0x00000012;
        public static int ShimmerFrameLayout_shimmer_width_ratio = 0x00000013;

        public static int[] Themes = { 0x7f04023d };
        public static int Themes_numberProgressBarStyle = 0x00000000;

        public static int[] UnderlinePageIndicator = { 0x010100d4, 0x7f04012b, 0x7f04012c, 0x7f04012d, 0x7f040293 };
        public static int UnderlinePageIndicator_android_background = 0x00000000;
        public static int UnderlinePageIndicator_fadeDelay = 0x00000001;
        public static int UnderlinePageIndicator_fadeLength = 0x00000002;
        public static int UnderlinePageIndicator_fades = 0x00000003;
        public static int UnderlinePageIndicator_selectedColor = 0x00000004;

        public static int[] ViewPagerIndicator = { 0x7f040342, 0x7f040343, 0x7f040344, 0x7f040345, 0x7f040346, 0x7f040347 };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x00000000;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000003;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000004;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f140001;
        public static int provider_paths = 0x7f140004;
    }
}
