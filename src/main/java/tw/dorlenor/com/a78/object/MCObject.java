package tw.dorlenor.com.a78.object;

/**
 * One period of the diary: its start and end (0 while it runs), the days since the previous
 * start (0 for the first) and its length in days.
 */
public class MCObject {
	public long startTime;
	public long endTime;
	public int period;
	public int days;

	public MCObject() {
		startTime = 0;
		endTime = 0;
		period = 0;
		days = 0;
	}
}
