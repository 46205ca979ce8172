/*
 * Holds IDs of raw resources, type byte 0x10, read back as unprocessed files.
 */
package com.meltezo.adsdkgroup;

public final class R$raw {

	public static final int keep = 0x7f100001;

	public static final int zeus_keep_res_live = 0x7f100002;

	public static final int zk_msg = 0x7f100003;

	private R$raw() {
	}
}
