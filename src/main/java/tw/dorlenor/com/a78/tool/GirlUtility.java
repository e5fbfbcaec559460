package tw.dorlenor.com.a78.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.dorlenor.com.a78.object.MCObject;

/**
 * The period diary's data, kept on the device in one SharedPreferences file: the first setting
 * (last period, length, cycle), the past periods ("start,end,period,days;..."), the running period.
 * The cycle and length are the averages of the recorded periods (the setting until there are any);
 * the predictions follow the latest recorded start by whole cycles.
 */
public class GirlUtility {

	private static final String PREFS = "girl_diary";
	private static final long DAY_MS = 86400000L;
	private static final int PRE_COUNT = 6;

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isSetting(Context ctx) {
		return prefs(ctx).getBoolean("is_setting", false);
	}

	public static void setIsSetting(Context ctx, boolean isSetting) {
		prefs(ctx).edit().putBoolean("is_setting", isSetting).commit();
	}

	public static void setGirlData(Context ctx, long startTime, long endTime, int mcDays, int period) {
		prefs(ctx).edit().putLong("start_time", startTime).putLong("end_time", endTime)
				.putInt("mc_days", mcDays).putInt("period", period).commit();
	}

	/** The cycle length in days: the average of the recorded cycles, else the setting. */
	public static int getPeriod(Context ctx) {
		int total = 0, n = 0;
		for (MCObject obj : getPassData(ctx)) {
			if (obj.period > 0) {
				total += obj.period;
				n++;
			}
		}
		int period = n > 0 ? total / n : prefs(ctx).getInt("period", 28);
		return period > 0 ? period : 28;
	}

	/** The period length in days: the average of the recorded lengths, else the setting. */
	public static int getMCDays(Context ctx) {
		int total = 0, n = 0;
		for (MCObject obj : getPassData(ctx)) {
			if (obj.days > 0) {
				total += obj.days;
				n++;
			}
		}
		return n > 0 ? total / n : prefs(ctx).getInt("mc_days", 0);
	}

	/** The start of the latest recorded period, else the setting's. */
	public static long getStartTime(Context ctx) {
		long start = prefs(ctx).getLong("start_time", 0);
		for (MCObject obj : getPassData(ctx)) {
			if (obj.startTime > start) {
				start = obj.startTime;
			}
		}
		return start;
	}

	public static List<MCObject> getPassData(Context ctx) {
		List<MCObject> list = new ArrayList<MCObject>();
		String data = prefs(ctx).getString("pass_data", "");
		for (String row : data.split(";")) {
			String[] v = row.split(",");
			if (v.length == 4) {
				MCObject obj = new MCObject();
				obj.startTime = Long.parseLong(v[0]);
				obj.endTime = Long.parseLong(v[1]);
				obj.period = Integer.parseInt(v[2]);
				obj.days = Integer.parseInt(v[3]);
				list.add(obj);
			}
		}
		return list;
	}

	public static void savePassData(Context ctx, List<MCObject> list) {
		StringBuilder sb = new StringBuilder();
		for (MCObject obj : list) {
			sb.append(obj.startTime).append(',').append(obj.endTime).append(',')
					.append(obj.period).append(',').append(obj.days).append(';');
		}
		prefs(ctx).edit().putString("pass_data", sb.toString()).commit();
	}

	/** The next periods, oldest first: whole cycles after the latest start. */
	public static List<MCObject> getPreData(Context ctx) {
		List<MCObject> list = new ArrayList<MCObject>();
		long start = getStartTime(ctx);
		int period = getPeriod(ctx);
		int days = getMCDays(ctx);
		if (start == 0) {
			return list;
		}
		for (int i = 0; i < PRE_COUNT; i++) {
			MCObject obj = new MCObject();
			obj.startTime = start + (i + 1) * period * DAY_MS;
			obj.endTime = obj.startTime + days * DAY_MS;
			obj.period = period;
			obj.days = days;
			list.add(obj);
		}
		Collections.sort(list, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
		return list;
	}

	/** The start of the running period, 0 when none runs. */
	public static long getCurrentDay(Context ctx) {
		return prefs(ctx).getLong("current_day", 0);
	}

	public static void setCurrentDay(Context ctx, long time) {
		prefs(ctx).edit().putLong("current_day", time).commit();
	}

	public static void clearCurrentDay(Context ctx) {
		prefs(ctx).edit().remove("current_day").commit();
	}

	public static boolean isStart(Context ctx) {
		return prefs(ctx).getBoolean("is_start", false);
	}

	public static void setIsStart(Context ctx, boolean isStart) {
		prefs(ctx).edit().putBoolean("is_start", isStart).commit();
	}

	public static void clearAllData(Context ctx) {
		prefs(ctx).edit().clear().commit();
	}
}
