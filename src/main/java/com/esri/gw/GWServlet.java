/*
 * Builds one handler per supported request type during init and publishes a GWRequestFactory in
 * the servlet context. service then makes each request's GWRequest, picks the handler for its type
 * and passes the request on. init has to run before service, since it fills the handler map and
 * sets the factory that service reads.
 */
package com.esri.gw;

import com.esri.gw.account.modules.GWAccountModuleHandler;
import com.esri.gw.account.security.GWAccountSecurityHandler;
import com.esri.gw.admin.GWConfigRequestHandler;
import com.esri.gw.jobevents.GWJobEventsHandler;
import com.esri.gw.tasks.TasksRequestHandler;
import com.esri.gw.util.GWMacros;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The sharing API's servlet: makes the GWRequestFactory the filters read from the servlet
 * context, and hands each request to the GWRequestHandler of its GWRequestType.
 */
public class GWServlet extends BaseServlet {
    private static final long serialVersionUID = 1L;

    /** The servlet context attribute holding the GWRequestFactory. */
    public static final String REQUEST_FACTORY_ATTRIBUTE = GWRequestFactory.class.getName();

    /** The beans file that makes the GWConfig and the objects it hands on. */
    public static final String SHARING_CONTEXT = "gw-core/sharing-context.xml";

    /**
     * No entry exists for unknown, login, logout or generatetoken, so such requests reach service
     * with a null handler.
     */
    private final Map<GWRequestType, GWRequestHandler> handlers = new EnumMap<GWRequestType, GWRequestHandler>(GWRequestType.class);
    private transient GWRequestFactory requestFactory;

    @Override
    public void init() throws ServletException {
        // Loads the beans file only when no GWConfig exists yet; otherwise context stays null and
        // no second Spring context is made.
        ClassPathXmlApplicationContext context = GWConfig.getGWConfig() == null
                ? new ClassPathXmlApplicationContext(SHARING_CONTEXT) : null;
        requestFactory = new GWRequestFactory(getServletContext());
        // Filters that hold only the servlet context read the factory under this attribute.
        getServletContext().setAttribute(REQUEST_FACTORY_ATTRIBUTE, requestFactory);
        handlers.put(GWRequestType.root, new RootRedirectHandler());
        handlers.put(GWRequestType.dispatch, new FormatDispatchHandler());
        handlers.put(GWRequestType.forward, new FormatForwardHandler());
        handlers.put(GWRequestType.request, new FormatRequestHandler());
        handlers.put(GWRequestType.view, new FormatViewHandler());
        handlers.put(GWRequestType.tasks, new TasksRequestHandler());
        handlers.put(GWRequestType.jobs, new GWJobEventsHandler());
        // A freshly loaded context supplies the config handler as a bean; otherwise a plain new
        // instance is used.
        handlers.put(GWRequestType.config, context != null
                ? context.getBean(GWConfigRequestHandler.class) : new GWConfigRequestHandler());
        handlers.put(GWRequestType.modules, new GWAccountModuleHandler());
        handlers.put(GWRequestType.security, new GWAccountSecurityHandler());
        // Handlers are initialized only after all are registered, in GWRequestType declaration
        // order, since that is how an EnumMap iterates.
        for (GWRequestHandler handler : handlers.values()) {
            handler.init();
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        GWRequest gwRequest = requestFactory.getGWRequest(request, response);
        GWRequestHandler handler = handlers.get(gwRequest.getType());
        GWMacros.throwInvalidUrlHE(handler == null);
        handler.service(request, response, gwRequest);
    }
}
