package tw.dorlenor.com.a78.object;

/** One chosen spec of a cart or order line. */
public class BrachOrderSpecObject {

	public String cpgs_id = "";
	public String cpgs_name = "";
	public String ccst_id = "";
	public String ccst_name = "";
}
