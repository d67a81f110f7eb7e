/*
 * Decodes the query of an incoming share or scan link into a two-element array of {target id,
 * sharing account id}. Each parser tries its parameters in a fixed order: a decimal "id" (posts
 * and groups only), then a "ref" holding two packed fields, then a type-specific "first_second"
 * parameter, with packed and split fields converted by System62.convertTo10. Any id not found
 * stays 0, so callers treat 0 as absent.
 */
package com.lorsato.w.utils;

import android.net.Uri;

/**
 * 解析分享链接
 *
 */
public class ParseShareUrlUtil {

	/**
	 * 解析分享聚会链接
	 * @param _uri
	 * @return
	 */
	public static Long[] parseMeetingShareUrl(Uri _uri) {
		long meetingId = 0;
		long shareAccountId = 0;
		String refString = _uri.getQueryParameter("ref");
		String mtnString = null;
		if (!Validator.isEmpty(refString)) {
			// The first 11 characters are the target id and the rest the sharing account, e.g. a
			// 13-character ref splits 11 + 2; a shorter ref leaves both ids 0.
			if (refString.length() >= 11) {
				meetingId = System62.convertTo10(refString.substring(0, 11));
				shareAccountId = System62.convertTo10(refString.substring(11));
			}
		} else {
			mtnString = _uri.getQueryParameter("mtn");
			if (!Validator.isEmpty(mtnString)) {
				// Parts after the second are ignored, and a value without an underscore leaves
				// both ids 0.
				String[] mtnParts = mtnString.split("_");
				if (mtnParts.length >= 2) {
					meetingId = System62.convertTo10(mtnParts[0]);
					shareAccountId = System62.convertTo10(mtnParts[1]);
				}
			}
		}
		return new Long[]{meetingId, shareAccountId};
	}

	/**
	 * 解析分享商品链接
	 * @param _uri
	 * @return
	 */
	public static Long[] parseProductShareUrl(Uri _uri) {
		long productId = 0;
		long shareAccountId = 0;
		String refString = _uri.getQueryParameter("ref");
		String prdString = null;
		if (!Validator.isEmpty(refString)) {
			if (refString.length() >= 11) {
				productId = System62.convertTo10(refString.substring(0, 11));
				shareAccountId = System62.convertTo10(refString.substring(11));
			}
		} else {
			prdString = _uri.getQueryParameter("prd");
			if (!Validator.isEmpty(prdString)) {
				String[] prdParts = prdString.split("_");
				if (prdParts.length >= 2) {
					productId = System62.convertTo10(prdParts[0]);
					shareAccountId = System62.convertTo10(prdParts[1]);
				}
			}
		}
		return new Long[]{productId, shareAccountId};
	}

	/**
	 * 解析分享状态链接
	 * @param _uri
	 * @return
	 */
	public static Long[] parsePostShareUrl(Uri _uri) {
		long postId = 0;
		long shareAccountId = 0;
		String idString = _uri.getQueryParameter("id");
		String refString = _uri.getQueryParameter("ref");
		String pstString = null;
		// A decimal "id" wins over "ref" and "pst" but carries no sharing account, so
		// shareAccountId stays 0.
		if (!Validator.isEmpty(idString)) {
			// A non-numeric "id" gives 0 and does not fall back to "ref" or "pst".
			postId = parseIdOrZero(idString);
		} else if (!Validator.isEmpty(refString)) {
			if (refString.length() >= 11) {
				postId = System62.convertTo10(refString.substring(0, 11));
				shareAccountId = System62.convertTo10(refString.substring(11));
			}
		} else {
			pstString = _uri.getQueryParameter("pst");
			if (!Validator.isEmpty(pstString)) {
				String[] pstParts = pstString.split("_");
				if (pstParts.length >= 2) {
					postId = System62.convertTo10(pstParts[0]);
					shareAccountId = System62.convertTo10(pstParts[1]);
				}
			}
		}
		return new Long[]{postId, shareAccountId};
	}

	/**
	 * 解析扫码加群链接
	 * @param _uri
	 * @return
	 */
	public static Long[] parseChatGroupShareUrl(Uri _uri) {
		long groupId = 0;
		long accountId = 0;
		String idString = _uri.getQueryParameter("id");
		String wid = null;
		String grp = null;
		// Groups take a decimal "id" with an optional decimal "wid"; only when "id" is empty is
		// "grp" read.
		if (!Validator.isEmpty(idString)) {
			groupId = parseIdOrZero(idString);
			wid = _uri.getQueryParameter("wid");
			if (!Validator.isEmpty(wid)) {
				accountId = parseIdOrZero(wid);
			}
		} else {
			grp = _uri.getQueryParameter("grp");
			if (!Validator.isEmpty(grp)) {
				String[] grpParts = grp.split("_");
				if (grpParts.length >= 2) {
					groupId = System62.convertTo10(grpParts[0]);
					accountId = System62.convertTo10(grpParts[1]);
				}
			}
		}
		return new Long[]{groupId, accountId};
	}

	/**
	 * Returns 0 instead of throwing for non-decimal text or values outside the long range, e.g.
	 * "12a" gives 0.
	 */
	private static long parseIdOrZero(String _value) {
		try {
			return Long.parseLong(_value);
		} catch (NumberFormatException _e) {
			return 0;
		}
	}

}
