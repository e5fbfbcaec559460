package stub;

import java.util.List;
import java.util.Map;

/** What the "pages" area's stub calls now hold, for the tests (outside the stub package). */
public class PagesApiState {

	public static List<Map<String, String>> formAnswers() {
		return PagesApi.formAnswers;
	}

	public static List<Map<String, String>> comments() {
		return PagesApi.comments;
	}

	public static List<Map<String, String>> appointments() {
		return PagesApi.appointments;
	}

	public static List<Map<String, String>> bookings() {
		return PagesApi.bookings;
	}
}
