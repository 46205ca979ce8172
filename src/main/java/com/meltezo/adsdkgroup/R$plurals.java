/*
 * Holds plural-string resource IDs, type byte 0x0f, resolved together with a quantity.
 */
package com.meltezo.adsdkgroup;

public final class R$plurals {

	public static final int hiad_dismiss_dilaog = 0x7f0f0000;

	public static final int hiad_no_prompt_in_days = 0x7f0f0001;

	public static final int hiad_reward_countdown = 0x7f0f0002;

	private R$plurals() {
	}
}
