/*
 * Reads an InputStream to the end as UTF-8 text and returns null if decoding or reading fails.
 */
package com.syrira.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StringUtils {


	public static String istream2Str(InputStream is){
		BufferedReader in = null;
		StringBuffer out = new StringBuffer();
		try {
			in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String bf = null;
			// readLine strips line terminators and lines are appended with no separator, so "a\nb"
			// becomes "ab".
			while ((bf = in.readLine()) != null) {
				out.append(bf);
			}
			return out.toString();

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return null;
	}
}
