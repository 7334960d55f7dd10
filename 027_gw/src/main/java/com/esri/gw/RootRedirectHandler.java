package com.esri.gw;

import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class RootRedirectHandler implements GWRequestHandler {
	@Override
	public void init(){
	}
	
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res,
			GWRequest rreq) throws ServletException, IOException {
		// No URI tokens are allowed
		if (!rreq.getUriTokens().isEmpty()) {
			GWMacros.throwInvalidUrlHE(true);
		}
		
		// Only HTML format is allowed
		GWMacros.throwInvalidUrlHE(rreq.format != GWFormat.html);
		
		// Redirect to the context root
		res.sendRedirect(GWUtil.getContextPath(req));
	}
}
