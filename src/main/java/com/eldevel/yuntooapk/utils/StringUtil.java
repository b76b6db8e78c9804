/*
 * Provides a blank check and the steps of a text-fitting routine. ellipsizeText fits text into a
 * TextView's width, cuts the fitted part back to a prefix of the original and to a word boundary,
 * shows it and returns the rest.
 */
package com.eldevel.yuntooapk.utils;

import android.text.TextUtils;
import android.widget.TextView;

public class StringUtil {

	/**
	 * Whitespace-only strings and the word "null" in any case count as blank, e.g. "  NULL " is
	 * blank.
	 */
	public static boolean isBlank(String str) {
		return str == null || "".equalsIgnoreCase(str.trim())
				|| "null".equalsIgnoreCase(str.trim());

	}

	/**
	 * Collects the shared prefix of a and b, then appends extra characters of b at the first
	 * mismatch. For example, a="abx", b="abcd" and extra=1 give "abc". If b has fewer than extra
	 * characters left, that append is skipped.
	 */
	public static String commonPrefix(String a, String b, int extra) {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(b)) {
			for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
				char pa = a.charAt(i);
				char pb = b.charAt(i);
				if (pa == pb) {
					sb.append(a.charAt(i));
				} else {
					if (extra > 0) {
						try {
							sb.append(b.substring(i, i + extra));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}

		return sb.toString();
	}

	// 去掉末尾连续的英文字母（含 ' 和 -），保留到最后一个非字母字符为止
	public static String trimTrailingNonLetters(String ss) {
		// Keeps everything up to the last character that is not an ASCII letter, apostrophe or
		// hyphen, e.g. "你好 world" becomes "你好 ". A string made only of such characters comes back
		// unchanged.
		if (!TextUtils.isEmpty(ss)) {
			int iTail = -1;
			for (int j = ss.length() - 1; j >= 0; j--) {
				char vj = ss.charAt(j);
				if (!(vj == '\''
						|| vj == '-'
						|| (vj >= 'a' && vj <= 'z')
						|| (vj >= 'A' && vj <= 'Z'))) {
					iTail = j;
					break;
				}
			}
			if (iTail != -1)
				ss = ss.substring(0, iTail + 1);
		} else {
			ss = "";
		}

		return ss;
	}

	public static String ellipsizeText(TextView tv, String text, int width) {
		String out = TextUtils.ellipsize(text, tv.getPaint(), width,
				TextUtils.TruncateAt.END).toString();
		// This drops the ellipsis that ellipsize adds and keeps one original character past the
		// mismatch, so out becomes a prefix of text.
		out = commonPrefix(out, text, 1);
		// Only a cut result is trimmed, which stops a word from being split at the cut.
		if (!text.equals(out))
			out = trimTrailingNonLetters(out);

		int playedLen = 0;
		if (!TextUtils.isEmpty(out)) {
			tv.setText(out);
			// The index is 0 because out is a prefix of text, so playedLen becomes out's length.
			int index = text.indexOf(out);
			playedLen += index + out.length();
		}
		try {
			// Returns what was not shown. An empty out leaves playedLen at 0, so the whole text
			// comes back and the view is not updated.
			out = text.substring(playedLen);
		} catch (Exception e) {
			e.printStackTrace();
			out = "";
		}
		return out;
	}
}
