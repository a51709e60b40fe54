package com.weltavel.drive.alipay;

/**
 * 支付宝返回结果: parses "resultStatus={..};memo={..};result={..}". A part that is missing reads as
 * null.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			// A null string leaves both values null.
			return;
		}
		// A value may itself hold ';', so the string is split only before a "key={" part.
		for (String part : rawResult.split(";(?=\\w+=\\{)")) {
			// A part without "={" is skipped. "resultStatus={1};memo={a;b}" splits into
			// "resultStatus={1}" and "memo={a;b}".
			int start = part.indexOf("={");
			if (start < 0) {
				continue;
			}
			String key = part.substring(0, start);
			// "resultStatus={1}" gives key resultStatus and value "1". Without a closing brace,
			// the value runs to the end of the part.
			String value = part.substring(start + 2, part.endsWith("}") ? part.length() - 1 : part.length());
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
