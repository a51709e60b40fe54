package util;

import org.apache.commons.lang3.StringEscapeUtils;

public class ConstantsUtil {

	/**
	 * 把页面文字里的 HTML 字符实体（&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;#39; &amp;nbsp; 等）还原成字符，其他文字不变。
	 */
	public static String tranSpecialCharacters(String text) {
		// A null text returns null. An unknown entity stays as written.
		return StringEscapeUtils.unescapeHtml4(text);
	}
}
