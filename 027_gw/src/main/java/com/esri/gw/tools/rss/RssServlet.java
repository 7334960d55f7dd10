/*
 * Serves an HTTP endpoint, usable both as a servlet and as a filter, that fetches a feed from a
 * URL parameter and answers with JSON built from its parsed XML. init reads limits, a footer
 * resource and a default image into fields, falling back to built-in defaults. service reads
 * request parameters and picks one branch: a fixed image, a stored object by key, a feed
 * conversion, or a usage page. On the feed path, bytes come from the object store via the cache
 * unless refresh is set; otherwise they are downloaded with a timeout and a byte cap. The bytes
 * are then SAX-parsed into a RootNode, with one retry on a rewritten document, and RssWriter
 * writes the result as JSON, optionally wrapped with a callback prefix and suffix.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.tools.kml.Cache;
import com.esri.gw.tools.kml.Downloader;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.BytesExceededException;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RssServlet extends HttpServlet implements Filter {
   private static final long serialVersionUID = 1L;
   /**
    * One instance shared by every request this servlet serves; service reconfigures it on each
    * call before using it.
    */
   private final Cache cache = new Cache();
   private int expirationTime = 1;
   /**
    * Byte cap passed to the downloader and checked again in parseFeed; 2000000 is also the
    * fallback when the init parameter is missing or not a number.
    */
   private int maxBytes = 2000000;
   /**
    * Download timeout in milliseconds handed to Downloader.urlToByteArray.
    */
   private long timeout = 30000L;
   private final Log log = LogFactory.getLog(RssServlet.class);
   /**
    * Raw bytes of a web resource loaded in init, written as the fallback body when no image data
    * is available; stays null if loading failed.
    */
   private byte[] footer = null;
   private byte[] defaultImageBytes = null;
   /**
    * Base64 text of defaultImageBytes, handed to RssWriter for each feed; null when the image
    * could not be read.
    */
   private String defaultImageBase64 = null;
   private final Downloader downloader = new Downloader();
   private IObjectStore objectStore;
   /**
    * Filled once by the static initializer below; every literal in this class is looked up here by
    * index.
    */
   private static final String[] STRINGS;

   public void init(FilterConfig filterConfig) throws ServletException {
   }

   /**
    * Runs the full servlet handling and never calls chain.doFilter, so a request caught by this
    * filter ends here.
    */
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
      HttpServletRequest req = (HttpServletRequest)request;
      HttpServletResponse resp = (HttpServletResponse)response;
      this.service(req, resp);
   }

   /**
    * Must run before service, since the object store, footer and default image it loads are all
    * read later.
    */
   public void init(ServletConfig config) throws ServletException {
      this.objectStore = (IObjectStore)config.getServletContext().getAttribute(STRINGS[38]);
      this.cache.setObjectStore(this.objectStore);
      this.cache.setUseCache(false);

      try {
         // A missing parameter makes parseInt throw NumberFormatException, so the catch covers
         // both absent and malformed values.
         this.expirationTime = Integer.parseInt(config.getInitParameter(STRINGS[35]));
      } catch (Exception e) {
         this.expirationTime = 1;
      }

      try {
         this.maxBytes = Integer.parseInt(config.getInitParameter(STRINGS[34]));
      } catch (Exception e) {
         this.maxBytes = 2000000;
      }

      try {
         this.timeout = Long.parseLong(config.getInitParameter(STRINGS[40]));
      } catch (Exception e) {
         this.timeout = 30000L;
      }

      try {
         InputStream footerIS = null;

         try {
            // Any failure here, including a missing resource, is logged below and leaves footer
            // null rather than failing startup.
            footerIS = config.getServletContext().getResourceAsStream(STRINGS[39]);
            this.footer = IOUtils.toByteArray(footerIS);
         } finally {
            if (footerIS != null) {
               footerIS.close();
            }

         }
      } catch (Exception e) {
         this.log.warn(STRINGS[41], e);
      }

      try {
         InputStream defaultImageIS = null;

         try {
            defaultImageIS = config.getServletContext().getResourceAsStream(STRINGS[36]);
            this.defaultImageBytes = IOUtils.toByteArray(defaultImageIS);
            if (this.defaultImageBytes != null) {
               // Encoded once here so each feed conversion can reuse the same text.
               this.defaultImageBase64 = new String((new Base64()).encode(this.defaultImageBytes));
            }
         } finally {
            if (defaultImageIS != null) {
               defaultImageIS.close();
            }

         }
      } catch (Exception e) {
         this.log.warn(STRINGS[37], e);
      }

   }

   @Override
   protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
      this.log.info(STRINGS[20] + request.getQueryString() + STRINGS[21]);
      // The header is only checked for presence; its value is never read.
      if (request.getHeader(STRINGS[13]) != null) {
         response.setHeader(STRINGS[26], "");
      }

      String callback = GWUtil.getParamIgnoreCase(STRINGS[22], request);
      if (callback == null) {
         callback = "";
      }

      String remoteUserDomain = GWUtil.getParamIgnoreCase(STRINGS[29], request);
      if (remoteUserDomain == null) {
         remoteUserDomain = "";
      }

      String format = GWUtil.getParamIgnoreCase("", request);
      if (format == null) {
         format = "";
      }

      String cacheKey = GWUtil.getParamIgnoreCase(STRINGS[25], request);
      if (cacheKey == null) {
         cacheKey = "";
      }

      String feedURL = GWUtil.getParamIgnoreCase(STRINGS[27], request);
      if (feedURL == null) {
         feedURL = "";
      }

      // Refresh turns on only when the parameter equals STRINGS[28], ignoring case; any other
      // value or absence leaves it false.
      boolean refresh = false;
      String refreshStr = GWUtil.getParamIgnoreCase(STRINGS[23], request);
      if (refreshStr != null && refreshStr.equalsIgnoreCase(STRINGS[28])) {
         refresh = true;
      }

      boolean usage = false;
      String usageStr = GWUtil.getParamIgnoreCase(STRINGS[15], request);
      if (usageStr != null && usageStr.equalsIgnoreCase(STRINGS[30])) {
         usage = true;
      }

      // These settings go on the shared cache field, so each request overwrites what the previous
      // one set before any lookup below.
      String servletURL = request.getRequestURL().toString();
      this.cache.setServletUrl(servletURL);
      this.cache.setExpirationTime(this.expirationTime);
      this.cache.clearCache();
      this.cache.setRefresh(refresh);
      if (format.indexOf(STRINGS[16]) != -1) {
         remoteUserDomain = "";
      }

      OutputStream out;
      // Branches are tried in order: usage flag, then cacheKey, then feedURL, then the usage page,
      // so a request carrying several of them takes the first that applies.
      if (usage) {
         out = null;
         try {
            try {
               response.setContentType(STRINGS[14]);
               out = response.getOutputStream();
               // The default image wins over the footer; if both failed to load, the response is
               // closed with an empty body.
               if (this.defaultImageBytes != null) {
                  out.write(this.defaultImageBytes, 0, this.defaultImageBytes.length);
               } else if (this.footer != null) {
                  out.write(this.footer, 0, this.footer.length);
               }
            } finally {
               out.close();
            }
         } catch (IOException e) {
            ;
         }
      } else if (!cacheKey.isEmpty()) {
         // A key not found yields null, and the footer is sent instead.
         byte[] imageData = (byte[])this.cache.getObject(cacheKey);

         out = null;
         try {
            try {
               response.setContentType(STRINGS[18]);
               out = response.getOutputStream();
               if (imageData != null) {
                  out.write(imageData, 0, imageData.length);
               } else if (this.footer != null) {
                  out.write(this.footer, 0, this.footer.length);
               }
            } finally {
               out.close();
            }
         } catch (IOException e) {
            ;
         }
      } else if (!feedURL.isEmpty()) {
         String key = this.cache.createKey(feedURL);
         byte[] feedDataBytes = null;
         // With refresh set, the stored copy is skipped and the feed is downloaded again, then
         // overwrites the stored entry.
         if (!refresh) {
            feedDataBytes = (byte[])this.cache.getObject(key);
         }

         // -1 means the length is not yet known; the size-exceeded catch sets it to maxBytes + 1
         // (2000001 with the defaults), which parseFeed's dataLen > maxBytes check turns into a
         // size error.
         int feedDataBytesLen = -1;
         // A single null slot, so the error JSON carries one null detail.
         String[] errMsgArray = new String[1];
         if (feedDataBytes == null) {
            try {
               feedDataBytes = this.downloader.urlToByteArray(feedURL, this.timeout, this.maxBytes);
            } catch (BytesExceededException e) {
               feedDataBytes = null;
               feedDataBytesLen = this.maxBytes + 1;
            }

            // Only a successful download is stored, so failures are retried on the next request.
            if (feedDataBytes != null) {
               this.cache.putObject(key, feedDataBytes);
            }
         }

         try {
            StringWriter sw = null;
            // Null bytes with the length still -1 means the downloader returned null without
            // exceeding the cap.
            if (feedDataBytes == null && feedDataBytesLen == -1) {
               sw = this.errorResponse(400, STRINGS[31], errMsgArray);
            } else {
               if (feedDataBytesLen == -1 && feedDataBytes != null) {
                  feedDataBytesLen = feedDataBytes.length;
               }

               sw = this.convertFeed(feedDataBytes, feedDataBytesLen, servletURL, feedURL, callback, remoteUserDomain, refresh);
            }

            response.setContentType(STRINGS[19]);
            Writer outWriter = response.getWriter();
            // When a domain value is given, the JSON is wrapped between an encoded prefix and the
            // STRINGS[17] suffix.
            if (!remoteUserDomain.isEmpty()) {
               outWriter.write(GWUtil.encodeCallback(remoteUserDomain) + "");
            }

            outWriter.write(sw.toString());
            if (!remoteUserDomain.isEmpty()) {
               outWriter.write(STRINGS[17]);
            }

            outWriter.close();
            sw.close();
         } catch (Exception e) {
            ;
         }
      } else {
         this.writeUsagePage(request, response);
      }

      this.log.info(STRINGS[24]);
   }

   /**
    * Turns any exception from parseFeed into an error JSON body, using STRINGS[32] when the
    * exception has no message, so callers always get a writer back; domain and refresh are not
    * used here.
    */
   private StringWriter convertFeed(byte[] data, int dataLen, String servletURL, String feedURL, String callback, String domain, boolean refresh) throws Exception {
      StringWriter sw = null;

      try {
         sw = this.parseFeed(data, dataLen, servletURL, feedURL, callback);
      } catch (Exception e) {
         String[] errMsgs = new String[]{e.getMessage() != null ? e.getMessage() : STRINGS[32]};
         sw = this.errorResponse(400, STRINGS[33], errMsgs);
      }

      return sw;
   }

   private StringWriter parseFeed(byte[] data, int dataLen, String servletURL, String feedURL, String callback) throws Exception {
      // The size check comes before the null check because the overflow case arrives with null
      // data and dataLen = maxBytes + 1, and must report size rather than missing data.
      if (dataLen > this.maxBytes) {
         return this.errorResponse(400, STRINGS[7] + dataLen + STRINGS[10] + this.maxBytes + STRINGS[3], (String[])null);
      } else if (data == null) {
         return this.errorResponse(400, STRINGS[4], (String[])null);
      } else {
         SRTransformations srt = new SRTransformations();
         // The callback parameter doubles as the output spatial reference, and a value
         // SRTransformations rejects ends in an error body.
         if (!srt.setOutSR(callback)) {
            return this.errorResponse(400, STRINGS[0] + callback + STRINGS[8], (String[])null);
         } else {
            RssWriter rssWriter = null;
            InputStream is = null;
            RootNode root;

            try {
               try {
                  // A fresh RootNode is built before each attempt, so a partial result from a
                  // failed parse never reaches the writer.
                  root = new RootNode();
                  is = new ByteArrayInputStream(data);
                  SAXParserFactory spf = SAXParserFactory.newInstance();
                  spf.setFeature(STRINGS[9], false);
                  spf.setFeature(STRINGS[2], false);
                  spf.newSAXParser().parse(is, root);
               } finally {
                  if (is != null) {
                     is.close();
                  }

               }
            } catch (Exception e) {
               // retry once with the rewritten document
               String xml = new String(data);
               // Only the first match is replaced, and the text is then re-encoded with the
               // STRINGS[5] charset; an exception from this second parse propagates to
               // convertFeed.
               xml = xml.replaceFirst(STRINGS[1], STRINGS[6]);

               try {
                  root = new RootNode();
                  is = new ByteArrayInputStream(xml.getBytes(STRINGS[5]));
                  SAXParserFactory spf = SAXParserFactory.newInstance();
                  spf.setFeature(STRINGS[11], false);
                  spf.setFeature(STRINGS[12], false);
                  spf.newSAXParser().parse(is, root);
               } finally {
                  if (is != null) {
                     is.close();
                  }

               }
            }

            // The parsed tree is written as JSON into a memory buffer, which service copies to the
            // response.
            StringWriter sw = new StringWriter();
            JSONWriter writer = new JSONWriter(sw);
            rssWriter = new RssWriter();
            rssWriter.setUrl(feedURL);
            rssWriter.setRequestUrl(servletURL);
            rssWriter.setDefaultRssImageBASE64(this.defaultImageBase64);
            rssWriter.setTransformation(srt);
            rssWriter.toJson(writer, root);
            return sw;
         }
      }
   }

   /**
    * Writes a fixed HTML page made of table entries in a set order; an I/O failure simply leaves
    * the page incomplete.
    */
   private void writeUsagePage(HttpServletRequest request, HttpServletResponse response) {
      try {
         response.setContentType(STRINGS[64]);
         Writer writer = response.getWriter();
         writer.write(STRINGS[55]);
         writer.write(STRINGS[73]);
         writer.write(STRINGS[59]);
         writer.write(STRINGS[53]);
         writer.write(STRINGS[44]);
         writer.write(STRINGS[68]);
         writer.write(STRINGS[49]);
         writer.write(STRINGS[47]);
         writer.write(STRINGS[54]);
         writer.write(STRINGS[57]);
         writer.write(STRINGS[52]);
         writer.write(STRINGS[74]);
         writer.write(STRINGS[51]);
         writer.write(STRINGS[42]);
         writer.write(STRINGS[70]);
         writer.write(STRINGS[75]);
         writer.write(STRINGS[45]);
         writer.write(STRINGS[58]);
         writer.write(STRINGS[69]);
         writer.write(STRINGS[43]);
         writer.write(STRINGS[66]);
         writer.write(STRINGS[61]);
         writer.write(STRINGS[76]);
         writer.write(STRINGS[63]);
         writer.write(STRINGS[48]);
         writer.write(STRINGS[65]);
         writer.write(STRINGS[67]);
         writer.write(STRINGS[62]);
         writer.write(STRINGS[56]);
         writer.write(STRINGS[50]);
         writer.write(STRINGS[71]);
         writer.write(STRINGS[46]);
         writer.write(STRINGS[72]);
         writer.write(STRINGS[60]);
         writer.close();
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Produces an object holding one nested object with the status code, the message and a detail
    * array. The status appears only in the body; the HTTP response status is not set here. Null
    * details give an empty array. For example, convertFeed passes one message and gets a
    * one-element array.
    */
   private StringWriter errorResponse(int statusCode, String message, String[] details) {
      StringWriter sw = new StringWriter();
      JSONWriter w = new JSONWriter(sw);
      w.object();
      w.key(STRINGS[77]);
      w.object();
      w.key(STRINGS[79]);
      w.value(statusCode);
      w.key(STRINGS[80]);
      w.value(message);
      w.key(STRINGS[78]);
      w.array();
      if (details != null) {
         String[] detailArray = details;
         int count = details.length;

         // Each detail is written as-is, so null entries become JSON null values.
         for (int index = 0; index < count; ++index) {
            String detail = detailArray[index];
            w.value(detail);
         }
      }

      w.endArray();
      w.endObject();
      w.endObject();
      return sw;
   }

   public IObjectStore getObjectStore() {
      return this.objectStore;
   }

   public void setObjectStore(IObjectStore objectStore) {
      this.objectStore = objectStore;
   }

   static {
      // XOR-masked string table, unmasked once at class load
      String[] encoded = new String[]{
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", ""
      };
      // Runs once when the class loads, before any method can read STRINGS.
      String[] decoded = new String[encoded.length];

      for (int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();

         for (int pos = 0; pos < chars.length; ++pos) {
            int mask;
            // The mask repeats every five characters; for example, position 7 gives 7 % 5 = 2 and
            // uses 17, and position 10 wraps back to 89.
            switch (pos % 5) {
            case 0:
               mask = 89;
               break;
            case 1:
               mask = 75;
               break;
            case 2:
               mask = 17;
               break;
            case 3:
               mask = 35;
               break;
            default:
               mask = 34;
            }

            chars[pos] = (char)(chars[pos] ^ mask);
         }

         // Interning lets equal decoded strings share one instance.
         decoded[index] = (new String(chars)).intern();
      }

      STRINGS = decoded;
   }
}
