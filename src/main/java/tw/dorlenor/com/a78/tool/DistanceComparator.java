package tw.dorlenor.com.a78.tool;

import java.util.Comparator;

import tw.dorlenor.com.a78.object.MapObject;
import tw.dorlenor.com.a78.view.Type1MapListView;

/**
 * Orders the map list's places by their distance from the last fix (Type1MapListView.getDistance),
 * nearest first; places without a distance (-1 no coordinates, -2 no fix) go last.
 */
public class DistanceComparator implements Comparator<MapObject> {

	/** The one order there is: by distance, nearest first. */
	public static int ORDER_DISTANCE_DESC = 0;

	public DistanceComparator(int order) {
	}

	@Override
	public int compare(MapObject lhs, MapObject rhs) {
		double left = Type1MapListView.getDistance(lhs);
		double right = Type1MapListView.getDistance(rhs);
		if (left < 0 || right < 0)
			return Boolean.compare(left < 0, right < 0);
		return Double.compare(left, right);
	}
}
