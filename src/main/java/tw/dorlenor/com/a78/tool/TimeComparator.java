package tw.dorlenor.com.a78.tool;

import java.util.Comparator;

import tw.dorlenor.com.a78.object.MCObject;

/** Orders diary periods by their start: oldest first (ASC) or newest first (DESC). */
public class TimeComparator implements Comparator<MCObject> {

	public static final int ORDER_TIME_ASC = 0;
	public static final int ORDER_TIME_DESC = 1;

	private int mOrder;

	public TimeComparator(int order) {
		mOrder = order;
	}

	@Override
	public int compare(MCObject lhs, MCObject rhs) {
		int c = lhs.startTime < rhs.startTime ? -1 : (lhs.startTime == rhs.startTime ? 0 : 1);
		return mOrder == ORDER_TIME_DESC ? -c : c;
	}
}
