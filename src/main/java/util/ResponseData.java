package util;

/**
 * An answer to the page, serialised by Gson: its fields carry the same keys, state and jsonObject,
 * as the JSON answers of the same actions.
 */
public class ResponseData {
	/**
	 * Gson writes the field names as keys, so renaming a field changes what the page reads.
	 */
	private final String state;
	private final String jsonObject;

	public ResponseData(String state, String value) {
		this.state = state;
		this.jsonObject = value;
	}
}
