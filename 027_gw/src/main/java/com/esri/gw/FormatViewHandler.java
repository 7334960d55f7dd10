/*
 * Request handler that accepts only the html and json formats. It forwards the request inside the
 * server to a path built from two fixed pieces placed around the format name.
 */
package com.esri.gw;

import com.esri.gw.util.GWMacros;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class FormatViewHandler implements GWRequestHandler {
	
	/**
	 * Index 1 goes before the format name and index 0 after it when the forward path is built.
	 */
	private static final String[] forwardPaths = { decode(""), decode("") };

	// Decodes a string obfuscated with a five-character XOR key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		// Each char is XORed with the key chosen by its index modulo 5. For example, index 3 uses
		// 92 and index 8 also uses 92.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 15; break;
				case 1: key = 63; break;
				case 2: key = 82; break;
				case 3: key = 92; break;
				default: key = 124; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	@Override
	public void init(){
	}
	
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res,
			GWRequest rreq) throws ServletException, IOException {
		// Only html and json formats are supported
		GWFormat format = rreq.getFormat();
		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		
		// A server-side forward keeps the same request and response objects, so the client's URL
		// stays unchanged. The format's string form sits between forwardPaths[1] and
		// forwardPaths[0].
		req.getRequestDispatcher(forwardPaths[1] + format + forwardPaths[0]).forward(req, res);
	}
}
