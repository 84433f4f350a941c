package com.zensarix.android.sendr;

/**
 * Holds permission name strings as constants, so each is spelled in one place.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.zensarix.android.sendr.permission.C2D_MESSAGE";
		/**
		 * To write data to the baidu PushInfoProvider
		 */
		public static final String sendr="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.pss.android.sendr";
	}
}
