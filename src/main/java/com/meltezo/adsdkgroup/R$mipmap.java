/*
 * Holds integer IDs for mipmap images, which Android code passes to resource lookups such as
 * getDrawable to load the matching bitmap. Each value packs the package byte 0x7f, the type byte
 * 0x0d shared by every entry here, and a 16-bit entry index, so entries differ only in their low
 * four hex digits. The class has no state beyond these constants and needs no call order.
 */
package com.meltezo.adsdkgroup;

public final class R$mipmap {

	public static final int adq_close = 0x7f0d0005;

	/**
	 * Declared without an initializer and set in the static block below, so unlike its neighbours
	 * it is not a compile-time constant: javac does not inline it into callers, and it cannot
	 * serve as a switch case label.
	 */
	public static final int ic_launcher;

	/**
	 * From here the entries run in name order, with entry indices rising by one from 0x5a to 0x8d;
	 * swapping two values would make a lookup load the other image.
	 */
	public static final int reward_tip = 0x7f0d005a;

	public static final int sdk_ad_close = 0x7f0d005b;

	public static final int sdk_arrow_left_color = 0x7f0d005c;

	public static final int sdk_bg_apk_task_remain = 0x7f0d005d;

	public static final int sdk_bg_app_no_icon_1 = 0x7f0d005e;

	public static final int sdk_bg_app_no_icon_2 = 0x7f0d005f;

	public static final int sdk_bg_app_no_icon_3 = 0x7f0d0060;

	public static final int sdk_bg_app_no_icon_4 = 0x7f0d0061;

	public static final int sdk_bg_app_no_icon_5 = 0x7f0d0062;

	public static final int sdk_bg_download_task_title = 0x7f0d0063;

	public static final int sdk_bg_download_task_top = 0x7f0d0064;

	public static final int sdk_bg_task_top = 0x7f0d0065;

	public static final int sdk_bg_task_wall_bt_bl = 0x7f0d0066;

	public static final int sdk_bg_task_wall_bt_gray = 0x7f0d0067;

	public static final int sdk_bg_task_wall_bt_or = 0x7f0d0068;

	public static final int sdk_bg_task_wall_game_xsg = 0x7f0d0069;

	public static final int sdk_bg_task_wall_label = 0x7f0d006a;

	public static final int sdk_bg_task_wall_mini_pro = 0x7f0d006b;

	public static final int sdk_bg_task_wall_share = 0x7f0d006c;

	public static final int sdk_bg_usagestatus = 0x7f0d006d;

	public static final int sdk_bg_usagestatus_klsj = 0x7f0d006e;

	public static final int sdk_bg_usagestatus_ssp = 0x7f0d006f;

	public static final int sdk_bg_usagestatus_tjh = 0x7f0d0070;

	public static final int sdk_box_gold_icon = 0x7f0d0071;

	public static final int sdk_close = 0x7f0d0072;

	public static final int sdk_gold_icon_40px = 0x7f0d0073;

	public static final int sdk_icon_avatar_small = 0x7f0d0074;

	public static final int sdk_icon_close_red = 0x7f0d0075;

	public static final int sdk_icon_download_blue = 0x7f0d0076;

	public static final int sdk_icon_draw_video_close = 0x7f0d0077;

	public static final int sdk_icon_finish_qq = 0x7f0d0078;

	public static final int sdk_icon_finish_wx = 0x7f0d0079;

	public static final int sdk_icon_qq = 0x7f0d007a;

	public static final int sdk_icon_qq_small = 0x7f0d007b;

	public static final int sdk_icon_stars = 0x7f0d007c;

	public static final int sdk_icon_task_wall_back = 0x7f0d007d;

	public static final int sdk_icon_task_wall_horn = 0x7f0d007e;

	public static final int sdk_icon_task_wall_pack_gray1 = 0x7f0d007f;

	public static final int sdk_icon_task_wall_pack_gray2 = 0x7f0d0080;

	public static final int sdk_icon_task_wall_pack_gray3 = 0x7f0d0081;

	public static final int sdk_icon_task_wall_pack_red1 = 0x7f0d0082;

	public static final int sdk_icon_task_wall_pack_red2 = 0x7f0d0083;

	public static final int sdk_icon_task_wall_pack_red3 = 0x7f0d0084;

	public static final int sdk_icon_usagestatus_close = 0x7f0d0085;

	public static final int sdk_icon_wechat_small = 0x7f0d0086;

	public static final int sdk_icon_wx = 0x7f0d0087;

	public static final int sdk_read_task_tip_no = 0x7f0d0088;

	public static final int sdk_read_task_tip_yes = 0x7f0d0089;

	public static final int sdk_reward_bg = 0x7f0d008a;

	public static final int sdk_reward_coin = 0x7f0d008b;

	public static final int sdk_reward_coin_no_text = 0x7f0d008c;

	public static final int sdk_share_icon = 0x7f0d008d;

	static {
		// Runs once when the class is initialized, before any read of ic_launcher returns; the
		// value uses the same type byte 0x0d.
		ic_launcher = 0x7f0d0040;
	}

	/**
	 * Private so the class cannot be instantiated; it only groups static IDs.
	 */
	private R$mipmap() {
	}
}
