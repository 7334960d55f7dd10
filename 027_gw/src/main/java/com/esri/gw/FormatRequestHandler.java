/*
 * Forwards each request to a servlet path built from its requested format, after checking that
 * format against html and json; the handler keeps no per-request state.
 */
package com.esri.gw;

import com.esri.gw.util.GWMacros;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards the request to a path built from the requested format.
 * 
 *
 */
final class FormatRequestHandler implements GWRequestHandler {

	/**
	 * Prefix (index 0) and suffix (index 1) placed around the format to build the forward path.
	 */
	private static final String[] forwardPaths = { "", "" };
		
	@Override
	public void init() {
		return;
	}
	
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res,
			GWRequest rreq) throws ServletException, IOException {
		
		GWFormat format = rreq.getFormat();

		GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
		
		// The format enters the path through its string conversion.
		RequestDispatcher dispatcher = 
				req.getRequestDispatcher(forwardPaths[0] + format + forwardPaths[1]);

		dispatcher.forward(req, res);
	}
	
}
