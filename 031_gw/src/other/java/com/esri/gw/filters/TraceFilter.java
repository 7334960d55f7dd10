/*
 * Servlet filter that sets the request character encoding on every request and can also log
 * requests, depending on a trace level read from the filter's init parameters. A negative level
 * only sets the encoding and passes the request on. Level 999 times the rest of the chain and logs
 * one pipe-separated line. Any other non-negative level logs request details before the chain
 * runs, and each step up adds more detail. All labels and names it uses come from the strings
 * array by index.
 */
package com.esri.gw.filters;

import com.esri.gw.util.GWUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TraceFilter implements Filter {
	/**
	 * Shared by all instances; every trace line goes out at info level.
	 */
	private static final Log log = LogFactory.getLog(TraceFilter.class.getName());

	/* Trace detail level: negative disables tracing, 999 logs call timings,
	 * otherwise each higher level adds more request details to the log.
	 */
	int										traceLevel		= -1;

	/**
	 * Text constants, unmasked once when the class loads; code refers to them only by index, so
	 * their order must not change.
	 */
	private static final String[] strings = new String[] {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	// Strings are stored XOR-masked and unmasked once at class load.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters. For example, the character at index 7 gives 7
			// % 5 = 2 and is XORed with 30. Because XOR undoes itself, the same routine both masks
			// and unmasks.
			switch (i % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned, so equal constants share one pooled instance.
		return new String(chars).intern();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// Runs before anything reads parameters, since the servlet API ignores the encoding once
		// the body has been parsed; it applies even when tracing is off.
		request.setCharacterEncoding(TraceFilter.strings[2]);
		
		if (this.traceLevel < 0) {
			chain.doFilter(request, response);
			return;
		}

		HttpServletRequest req = (HttpServletRequest) request;
		StringBuilder sb = new StringBuilder();
		// Starts as the connection's address and is replaced from a request header when that
		// header is present. Any failure while reading the header keeps the connection address.
		String remoteAddr = request.getRemoteAddr();
		try {
			String forwardIp = req.getHeader(TraceFilter.strings[1]); 
			if (forwardIp != null) {
				remoteAddr = forwardIp.split("")[0]; 
			}
		} catch (Exception e) {

		}

		// Levels add up. For example, level 2 logs the address, then the URI and query string,
		// then the parameters; level 3 adds the session id; level 4 or more adds every header.
		if (this.traceLevel != 999) {

			sb.append(TraceFilter.strings[7] + remoteAddr);

			if (this.traceLevel > 0) {
				sb.append(TraceFilter.strings[11] + req.getRequestURI() +TraceFilter.strings[8] + req.getQueryString());
			}

			if (this.traceLevel > 1) {
				sb.append(TraceFilter.strings[10]);
				Enumeration<String> parameterNames = req.getParameterNames();
				while (parameterNames.hasMoreElements()) {

					String key = (String) parameterNames.nextElement();
					// Parameters whose names match the pattern in strings[6] are logged with
					// strings[3] in place of their value.
					String value = key.matches(TraceFilter.strings[6]) ? TraceFilter.strings[3] : req.getParameter(key);
					sb.append(key + TraceFilter.strings[5] + value +TraceFilter.strings[9]);
				}

			}

			if (this.traceLevel > 2) {
				sb.append(TraceFilter.strings[4] + req.getRequestedSessionId());

			}

			if (this.traceLevel > 3) {
				sb.append(TraceFilter.strings[12]);
				Enumeration<String> headerNames = req.getHeaderNames();
				while (headerNames.hasMoreElements()) {
					String key = (String) headerNames.nextElement();
					sb.append(key + TraceFilter.strings[5] + req.getHeader(key) +TraceFilter.strings[9]);
				}
			}

			// Logged before the chain runs, so this line records no outcome or timing.
			TraceFilter.log.info(sb.toString());
			chain.doFilter(request, response);
			return;
		}
		//		timer tracing
		sb.append(remoteAddr);
		sb.append('|');
		sb.append(req.getRequestURI());
		sb.append('|');
		sb.append(req.getMethod());
		sb.append('|');
		String qs = req.getQueryString();
		sb.append(qs == null ? TraceFilter.strings[0] : qs);
		sb.append('|');
		sb.append(req.getContentLength());
		sb.append('|');
		long pc = System.nanoTime();
		chain.doFilter(req, response);
		// Nanoseconds are divided by 1,000,000 and truncated, so 2,500,000 ns is logged as 2. If
		// the chain throws, nothing is logged.
		sb.append((System.nanoTime() - pc) / 1000000);
		sb.append('|');
		sb.append(GWUtil.getApiVersion(req));
		TraceFilter.log.info(sb.toString());
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		// The value is trimmed and parsed as an int; a value that does not parse leaves the level
		// at -1, which keeps tracing off.
		String trLevel = config.getInitParameter(TraceFilter.strings[13]);
		if (trLevel != null && trLevel.length() > 0) {
			try {
				this.traceLevel = Integer.parseInt(trLevel.trim());
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * No resources are held, so there is nothing to release.
	 */
	@Override
	public void destroy() {

	}
}
