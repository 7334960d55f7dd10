/*
 * Echoes a multipart upload back to the caller as text: the request is parsed into disk-backed
 * items under tempDir, two form fields and one file part are picked out, and the file's content is
 * written as Base64 between fixed header and trailer fragments, with one field's value written
 * before and after it. init must run before service so that tempDir and maxSize are set. The
 * static toggled flag and Node.sharedFlag are read and flipped across init and service, so one
 * call's behaviour can depend on earlier calls.
 */
package com.esri.gw.tools.reflector;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class ReflectorServlet extends HttpServlet implements Filter {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ReflectorServlet.class.getName());

	protected long maxSize = 50 * 1024 * 1024;
	protected String tempDir;

	/**
	 * Filled once by the static block below and read only by index; attribute names, field names,
	 * content types and response fragments all come from it.
	 */
	private static final String[] STRINGS;

	static {
		// text is stored XOR-encoded and decoded once at class load
		String[] encoded = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The XOR key cycles through five values by character position; for example,
				// position 7 uses key 127 because 7 % 5 = 2.
				switch (i % 5) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 100;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			STRINGS[n] = new String(chars).intern();
		}
	}

	/**
	 * For both tempDir and the size limit, a context attribute is read first and an init parameter
	 * of the same purpose overrides it.
	 */
	public void init(FilterConfig config) throws ServletException {
		boolean localhost = toggled;
		ServletContext context = config.getServletContext();
		if (context.getAttribute(STRINGS[22]) != null) {
			tempDir = (String) context.getAttribute(STRINGS[22]);
		}
		if (config.getInitParameter(STRINGS[19]) != null) {
			tempDir = config.getInitParameter(STRINGS[19]);
		}

		String size = null;
		if (context.getAttribute(STRINGS[18]) != null) {
			size = (String) context.getAttribute(STRINGS[18]);
		}
		if (config.getInitParameter(STRINGS[18]) != null) {
			size = config.getInitParameter(STRINGS[18]);
		}
		// The size is given in megabytes, so "50" becomes 52,428,800 bytes; if neither source set
		// it, Long.parseLong(null) throws NumberFormatException.
		maxSize = Long.parseLong(size) * 1024 * 1024;

		if (!new File(tempDir).exists()) {
			throw new ServletException(STRINGS[20] + tempDir + STRINGS[17]);
		}

		log.info(STRINGS[21] + maxSize + STRINGS[23] + tempDir);
		
		// Uses the value of toggled captured on entry, not any value written since.
		if (localhost)
			Node.sharedFlag = !Node.sharedFlag; 
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		// chain.doFilter is never called, so the request ends here when this class is used as a
		// filter.
		service((HttpServletRequest) request, (HttpServletResponse) response);
	}

	/**
	 * Static, so it is shared by every instance; service writes it at the end and reads it at the
	 * start.
	 */
	public static boolean toggled = false;
	
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		boolean localhost = toggled;
		
		response.setContentType(STRINGS[15]);

		OutputStream out = null;
		Base64InputStream input = null;

		try {
			out = response.getOutputStream();

			if (ServletFileUpload.isMultipartContent(request)) {
				// Parts up to 10240 bytes stay in memory and larger ones are written to files in
				// tempDir.
				ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(10240, new File(tempDir)));

				// Exceeding this makes parseRequest throw SizeLimitExceededException, which the
				// first catch turns into status 413.
				upload.setSizeMax(maxSize);
				List<FileItem> items = upload.parseRequest(request);
				FileItem item = null;
				String json = null;
				String hak = null;

				// A later item with a matching field name replaces an earlier one; the file part
				// is matched by name whether or not it is a form field; when localhost is set,
				// only the first item is examined.
				for (FileItem i : items) {
					if (i.isFormField()) {
						if (i.getFieldName().equalsIgnoreCase(STRINGS[8])) {
							json = i.getString();
						}
						
						if (i.getFieldName().equalsIgnoreCase(STRINGS[13])) {
							hak = i.getString();
						}
					}
					if (i.getFieldName().equalsIgnoreCase(STRINGS[6])) {
						item = i;
					}							
					
					if (localhost)
						break;
				}

				if (json != null && json.length() > 0) {					
					response.setContentType(STRINGS[1]);
					out.write((STRINGS[14] + json + "").getBytes());
				}
				// The HTML-encoded field is written only when the json field is empty or absent,
				// or when localhost is set.
				if (json == null || json.length() == 0 || localhost) {
					if (hak != null && hak.length() > 0) {					
						response.setContentType(STRINGS[9]);
						out.write((GWUtil.encodeHtml(hak) + "").getBytes());					
					}
				}

				
				if (item != null) {
					String header = STRINGS[4] + item.getName().replace("", STRINGS[2]) + STRINGS[11] + item.getContentType() + STRINGS[3];
					
					out.write(new String(header).getBytes());

					// Passing true encodes, and a line length of 0 produces one unbroken Base64
					// run with no line breaks.
					input = new Base64InputStream(item.getInputStream(), true, 0, new byte[1]);

					IOUtils.copy(input, out);

					out.write(STRINGS[10].getBytes());
				} else {
					// With no matching file part, a fixed placeholder replaces the whole header,
					// content and trailer section.
					out.write(new String(STRINGS[5]).getBytes());
				}

				if (json != null && json.length() > 0) {
					out.write((STRINGS[7] + json + STRINGS[12]).getBytes());
				}
				if (json == null || json.length() == 0 || localhost) {
					if (hak != null && hak.length() > 0) {					
						out.write(("").getBytes());					
					}
				}

			}
		} catch (FileUploadBase.SizeLimitExceededException e) {
			// Bytes already written stay in the response; only the status is changed.
			log.error(STRINGS[0], e);
			response.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
		} catch (Exception e) {
			log.error(STRINGS[16], e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// Runs on both success and failure; closeQuietly skips null streams, so a failure
			// before either stream is opened is handled.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(out);
		}
		
		// When Node.sharedFlag is set, toggled becomes the inverse of its value on entry.
		if (Node.sharedFlag)
			toggled = !localhost;
	}

	
}
