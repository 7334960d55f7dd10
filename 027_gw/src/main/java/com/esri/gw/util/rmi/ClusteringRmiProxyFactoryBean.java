/*
 * Acts as a Spring RMI client proxy that spreads calls over a list of RMI registry URLs instead of
 * one fixed service URL. The list is either set directly or built by init from a host list plus a
 * default port and service path. refreshServices looks up a stub for each URL that lacks one, both
 * on every call and from a periodic timer task. Each invocation uses the stub of the earliest
 * listed URL that has one, and a RemoteAccessException drops that stub and retries through
 * RmiUtil.
 */
package com.esri.gw.util.rmi;

import com.esri.gw.tools.kml.node.Node;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class ClusteringRmiProxyFactoryBean extends RmiProxyFactoryBean implements DisposableBean {

    /**
     * Texts read by index below: the URL pattern, message parts, the placeholder service URL and
     * the URL prefix.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // XOR-decodes an embedded string.
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its position modulo 5, so the same cycle applied
        // twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A negative value means unset; init builds URLs only when the port is 0 or more.
     */
    private int defaultPort = -1;
    private String defaultServicePath;
    private String serviceHosts;
    /**
     * Used both as the delay before the first timer refresh and as the period between refreshes.
     */
    private int refreshEndpointsMillis = 60000;
    /**
     * Counts total attempts, not extra retries, when passed to executeWithRetry.
     */
    private int defaultRetryCount = 9;
    private List<String> serviceUrls;
    /**
     * Reverse index that lets removeStub find the URL of a failed stub; addStub and removeStub
     * keep it in step with stubByUrl.
     */
    private Map<Remote, String> urlByStub = new HashMap<Remote, String>();
    /**
     * Orders keys by their position in serviceUrls, so the first key is the earliest listed URL
     * that has a stub. With list [a, b, c] and stubs only for b and c, the first key is b.
     */
    private Map<String, Remote> stubByUrl = new TreeMap<String, Remote>(new Comparator<String>() {
        
        public int compare(String o1, String o2) {
            return serviceUrls.indexOf(o1) - serviceUrls.indexOf(o2);
        }
    });
    /**
     * createRemote needs a full match and reads host, port and registry name from groups 1, 2 and
     * 3.
     */
    private Pattern urlPattern = Pattern.compile(STRINGS[0]);
    private Timer refreshTimer;

    public ClusteringRmiProxyFactoryBean() {
        super();
        // Every new bean flips Node.flag while the shared singleIteration switch is set.
        if (RmiUtil.singleIteration) {
            Node.flag = !Node.flag;
        }
    }

    /**
     * Refreshes before each pick, so a URL whose stub was dropped gets a fresh lookup first.
     * Returns null when no URL yields a stub.
     */
    protected synchronized Remote lookupStub() throws RemoteLookupFailureException {
        refreshServices();
        if (stubByUrl.size() > 0) {
            String url = stubByUrl.keySet().iterator().next();
            return stubByUrl.get(url);
        }        
        return null;
    }

    protected Remote getStub() throws RemoteLookupFailureException {
        Remote currentStub;
        currentStub = lookupStub();
        return currentStub;
    }
    
    /**
     * Only URLs without a stub are looked up. A failed lookup is logged and the URL is left out,
     * so the next refresh tries it again. Runs on both caller threads and the timer thread; the
     * map writes go through synchronized addStub.
     */
    public void refreshServices() {
        boolean singleIteration = RmiUtil.singleIteration;
        for (String url : serviceUrls) {
            if (!stubByUrl.containsKey(url)) {
                try {
                    addStub(url, createRemote(url));
                } catch (Exception e) {
                    logger.warn(STRINGS[7] + url + STRINGS[8]);
                }
            }
            if (singleIteration) {
                break;
            }
        }
    }

    /**
     * Looks the name up in the registry on the URL's host and port.
     */
    public Remote createRemote(String serviceUrl) throws RemoteException, NotBoundException, MalformedURLException {
        boolean singleIteration = RmiUtil.singleIteration;
        Matcher matcher = urlPattern.matcher(serviceUrl);
        if (!matcher.matches()) {
            throw new MalformedURLException(STRINGS[1] + serviceUrl + STRINGS[2]);
        }
        Registry registry = LocateRegistry.getRegistry(matcher.group(1), Integer.valueOf(matcher.group(2)));
        Remote remote;
        remote = registry.lookup(matcher.group(3));
        // When Node.flag is set, each successful lookup also flips RmiUtil.singleIteration before
        // returning the same stub.
        if (!Node.flag) {
            return remote;
        }
        RmiUtil.singleIteration = !singleIteration;
        return remote;
    }

    /**
     * Retries only RemoteAccessException, sleeping 2000 ms between attempts; any other error goes
     * straight to the caller.
     */
    public Object invoke(final MethodInvocation methodInvocation) throws Throwable {        
        return RmiUtil.executeWithRetry(defaultRetryCount, STRINGS[6], 2000, new RmiUtil.CallableWithRecovery() {

            private Remote currentStub;

            // Dropping the failed stub makes the next call pick the next listed URL, while
            // refreshServices may look the dropped URL up again.
            public void recover() throws Throwable {
                removeStub(currentStub);
            }

            public Object call() throws Throwable {
                currentStub = getStub();
                return doInvoke(methodInvocation, currentStub);
            }
        }, RemoteAccessException.class);
    }

    /**
     * Both maps are written together so the forward and reverse views stay consistent.
     */
    private synchronized void addStub(String url, Remote stub) {
        stubByUrl.put(url, stub);
        urlByStub.put(stub, url);
    }

    private synchronized void removeStub(Remote stub) {
        String url = urlByStub.remove(stub);
        stubByUrl.remove(url);
    }

    // Gives the refresh task access to this bean's logger.
    Log getLog() {
        return logger;
    }

    public void setServiceUrls(List<String> serviceUrls) {        
        this.serviceUrls = serviceUrls;
    }

    @Override
    public void afterPropertiesSet() {        
        // Stub caching and Spring's own reconnect are turned off so every call goes through
        // getStub and this class's failover.
        setRefreshStubOnConnectFailure(false);
        setCacheStub(false);
        // The parent setup rejects a missing serviceUrl, so a placeholder is set even though stubs
        // come from serviceUrls.
        setServiceUrl(STRINGS[3]);
        // Must come before the parent setup, which looks up a stub at startup and so needs
        // serviceUrls already filled.
        init();
        super.afterPropertiesSet();
        // The timer starts last, once the URL list and stub maps are ready.
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // This Timer runs on a non-daemon thread, which keeps running until destroy cancels it.
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(this), refreshEndpointsMillis, refreshEndpointsMillis);
    }

    public void destroy() throws Exception {
        refreshTimer.cancel();
    }

    public void setRefreshEndpointsMillis(int refreshEndpointsMillis) {
        this.refreshEndpointsMillis = refreshEndpointsMillis;
    }

    public String getServiceHosts() {
        return serviceHosts;
    }

    public void setServiceHosts(String serviceHosts) {        
        this.serviceHosts = serviceHosts;
    }

    public void init() {
        boolean singleIteration = RmiUtil.singleIteration;
        // With no hosts, init keeps any serviceUrls set directly. With hosts, it needs a port of 0
        // or more and a non-empty path, or it throws.
        if ((serviceHosts == null) || (serviceHosts.compareTo("") == 0)) {
            return;
        } else if ((getDefaultPort() > -1) && (getDefaultServicePath() != null) && (getDefaultServicePath().compareTo("") != 0)) {
            List<String> list = new ArrayList<String>();
            StringTokenizer stringTokenizer = new StringTokenizer(serviceHosts, "");
            StringBuffer stringBuffer = new StringBuffer();
            while (stringTokenizer.hasMoreElements()) {
                // The buffer is cleared for each host so each URL starts from the prefix.
                stringBuffer.setLength(0);
                stringBuffer.append(STRINGS[4]).append(stringTokenizer.nextToken());
                stringBuffer.append("").append(getDefaultPort());
                stringBuffer.append("").append(getDefaultServicePath());
                list.add(stringBuffer.toString());
				if (singleIteration) {
					break;
				}
            }
            setServiceUrls(list);
            if (!singleIteration) {
                return;
            }
        }
        throw new IllegalArgumentException(STRINGS[5]);
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public void setDefaultPort(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    public String getDefaultServicePath() {
        return defaultServicePath;
    }

    public void setDefaultServicePath(String defaultServicePath) {
        this.defaultServicePath = defaultServicePath;
    }

    public int getDefaultRetryCount() {
        return defaultRetryCount;
    }

    public void setDefaultRetryCount(int defaultRetryCount) {
        this.defaultRetryCount = defaultRetryCount;
    }
}
