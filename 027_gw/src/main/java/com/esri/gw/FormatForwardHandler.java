/*
 * Forwards each request, within the same servlet context, to a path built from the request's
 * format, after passing that format to GWMacros together with html and json.
 */
package com.esri.gw;

import com.esri.gw.util.GWMacros;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class FormatForwardHandler implements GWRequestHandler {

	private static final String[] pathParts=new String[]{"",""};

	public void init() {
	}

	public void service(HttpServletRequest req, HttpServletResponse res, GWRequest rreq) throws ServletException, IOException {
		final GWFormat format=rreq.getFormat();
		GWMacros.throwInvalidFormatHE(format,GWFormat.html,GWFormat.json);
		// The format sits between the second and first entries of pathParts, in that order.
		final String forwardTo=pathParts[1]+format+pathParts[0];
		final RequestDispatcher dispatcher=req.getRequestDispatcher(forwardTo);
		// forward passes the same request and response on, so the response must not already be
		// committed, or the container throws IllegalStateException.
		dispatcher.forward(req,res);
	}
	
	
}
