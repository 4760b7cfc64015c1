package com.tellavel.tools.hidefiles.prop;

import android.util.Log;

import java.util.Random;

public class Cipher {
	/**
	 * Cipher.
	 * <li>Change alphabet to another alphabet with same rule.
	 * <li>Change numeric too to other number with same rule.
	 * <li>Prefix a random hex value and append the ".h2d" extension.
	 * @param input
	 * @return Ciphered name.
	 */
	public static final String cipher(String input) {
		String out = "";
		Random random = new Random();

		for (int i = 0; i < input.length(); i++) {
			int c = input.charAt(i);
			/* Lowercase */
			if (c >= 'a' && c <= 'z') {
				c += 3;				/* Rule */
				if (c > 'z') {
					c -= 26;		/* Rule */
				}
			} else if (c >= 'A' && c <= 'Z') {
				/* Uppercase */
				c += 8;				/* Rule */
				if (c > 'Z') {
					c -= 26;		/* Rule */
				}
			} else if (c >= '0' && c <= '9') {
				/* Numeric */
				c += 2;				/* Rule */
				if (c > '9') {
					c -= 10;		/* Rule */
				}
			}
			out += (char)c;
		}

		out = Integer.toHexString(random.nextInt()) + "." + out;
		out += ".h2d";
		Log.i("Test", "Cipher: " + out);

		return out;
	}
	
	/**
	 * Decipher.
	 * <li>Decipher as correct algorithm.
	 * <li>Remove random prefix and remove extension.
	 * @param output
	 * @return Deciphered
	 */
	public static final String decipher(String output) {
		
		/* Check extension */
		String extension = output.substring(output.length() - 3);
		
		Log.i("Test", "Extension: " + extension);
		
		/* cipher is correct: drop the random prefix */
		if (extension.compareToIgnoreCase("h2d") == 0) {
			output = output.substring(output.indexOf('.') + 1);
		}
		output = output.substring(0, output.length() - 3 - 1);
		
		String in = "";
		
		for (int i = 0; i < output.length(); i++) {
			int c = output.charAt(i);
			/* Lowercase */
			if (c >= 'a' && c <= 'z') {
				c -= 3;				/* Rule */
				if (c < 'a') {
					c += 26;		/* Rule */
				}
			} else if (c >= 'A' && c <= 'Z') {
				/* Uppercase */
				c -= 8;				/* Rule */
				if (c < 'A') {
					c += 26;		/* Rule */
				}
			} else if (c >= '0' && c <= '9') {
				/* Numeric */
				c -= 2;				/* Rule */
				if (c < '0') {
					c += 10;		/* Rule */
				}
			}
			in += (char)c;
		}
		
		Log.i("Test", "Decipher: " + in);
		
		return in;
	}

}
