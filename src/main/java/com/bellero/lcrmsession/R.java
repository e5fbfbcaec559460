package com.bellero.lcrmsession;

/* Should not be modified by hand. */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020183;
	}
	public static final class string {
		public static final int app_name = 0x7f08001d;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f090003;
	}
}
