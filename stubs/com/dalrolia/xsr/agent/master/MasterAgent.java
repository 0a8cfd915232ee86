// Stand-in for the secure-relay (XSR) agent library, another product not available here: plain placeholder letting the DMZ code run.
package com.dalrolia.xsr.agent.master;

import com.dalrolia.niocore.NIOCore;
import com.dalrolia.xsr.agent.cfg.RouterAgentConfiguration;
import com.dalrolia.xsr.agent.cfg.RouterConnectionStatus;
import com.dalrolia.xsr.agent.master.cfg.MasterAgentConfiguration;
import com.dalrolia.xsr.agent.master.gps.GeneralProviderService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Keeps the router agents it is given; no router agent is ever reached, so none gets past HC_CONNECTING. */
public class MasterAgent implements Runnable {
    private final Map<String, RouterConnectionStatus> routers = new ConcurrentHashMap<String, RouterConnectionStatus>();
    private final Map<Object, ListenSapStatus> listenSaps = new ConcurrentHashMap<Object, ListenSapStatus>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final NIOCore core = new NIOCore();

    public static MasterAgent newInstance(MasterAgentConfiguration cfg) {
        return new MasterAgent();
    }

    public void run() {
        try {
            stopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        stopped.countDown();
    }

    public void setMasterAgentListener(MasterAgentListener listener) {
    }

    public void setGeneralProviderService(GeneralProviderService gps) {
    }

    public NIOCore getCore() {
        return core;
    }

    public void addRouterAgent(RouterAgentConfiguration cfg) {
        routers.put(cfg.getKey(), new RouterConnectionStatus(RouterConnectionStatus.Status.HC_CONNECTING, null));
    }

    public void removeRouterAgent(String key) throws MasterAgentException {
        if (routers.remove(key) == null) throw new MasterAgentException(key);
    }

    public Map<String, RouterConnectionStatus> getRouterConnectionStatuses() {
        return routers;
    }

    public Map<Object, ListenSapStatus> getListenSapStatuses() {
        return listenSaps;
    }

    public void cancelListenSap(Object ref) throws MasterAgentException {
        if (listenSaps.remove(ref) == null) throw new MasterAgentException(String.valueOf(ref));
    }

    public void changeListenSapState(Object ref, boolean enabled) throws MasterAgentException {
        if (!listenSaps.containsKey(ref)) throw new MasterAgentException(String.valueOf(ref));
    }
}
