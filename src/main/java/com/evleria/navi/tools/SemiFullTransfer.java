/*
 * Stateless converter that maps characters one by one in a copied char array.
 */
package com.evleria.navi.tools;

/**
 * 全角字符转半角：全角空格转为空格，全角的！到～转为对应的ASCII字符，其余字符不变
 */
public class SemiFullTransfer {

	public SemiFullTransfer() {
	}

	public String FullToSemi(String str) {
		// str must not be null.
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Subtracting 0xFEE0 maps U+FF01 to '!' (0x21) and U+FF21 to 'A' (0x41).
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
