/*
 * Serves a packaging request by handing it to a GWItemPackager taken from the servlet context.
 * init looks the packager up once and keeps it in a field. Each call to service logs the query
 * string and answers 404 if no packager was found. It then requires one parameter, matched without
 * regard to case, and answers bad request if it is missing. The value is copied into a request
 * attribute before packageItem is called, so the packager reads it from the request.
 */
package com.esri.gw.tools.packager;

import com.esri.gw.HttpException;
import com.esri.gw.content.GWItemPackager;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PackagerServlet extends HttpServlet {
    private static final long serialVersionUID = 1;

    private static final Log log = LogFactory.getLog(PackagerServlet.class);

    /**
     * Filled once by the static block below; init and service read entries only by fixed index.
     */
    private static final String[] strings = new String[7];
    private GWItemPackager packager;

    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Strings are kept XOR-encoded with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; for example, the character at index 7 uses 7
            // % 5 = 2, so it is XORed with 44.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }

    public void init(ServletConfig config) throws ServletException {
        // If the context attribute is absent, packager stays null and every request is answered
        // with 404.
        packager = (GWItemPackager) config.getServletContext().getAttribute(strings[0]);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        log.info(strings[2] + req.getQueryString());
        if (packager == null) {
            log.warn(strings[1]);
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND, Messages.getString(strings[6]));
        }
        String str = GWUtil.getParamIgnoreCase(strings[3], req);
        // Throws when the parameter is absent, so the attribute set below is never null.
        GWMacros.throwBadRequestHE(str == null, strings[4]);
        req.setAttribute(strings[5], str);
        // The packager gets its input from the request attribute set above; the four extra
        // arguments are passed as null.
        packager.packageItem(req, res, null, null, null, null);
    }
}
