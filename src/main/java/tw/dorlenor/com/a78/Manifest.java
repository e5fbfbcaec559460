/*
 * Holds two custom permission name strings as constants in a nested permission class, each
 * prefixed with the app's package name.
 */
package tw.dorlenor.com.a78;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="tw.dorlenor.com.a78.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE="tw.dorlenor.com.a78.permission.C2D_MESSAGE";
	}
}
