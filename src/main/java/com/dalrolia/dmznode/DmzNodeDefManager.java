package com.dalrolia.dmznode;

import com.dalrolia.cluster.clusterbus.BroadcastException;
import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.dmznode.cluster.DeregisterDmzNodeMessage;
import com.dalrolia.dmznode.cluster.KeyVerifiedMessage;
import com.dalrolia.dmznode.cluster.RegisterDmzNodeMessage;
import com.dalrolia.dmznode.ssh.ConnectResult;
import com.dalrolia.util.StringUtil;
import com.elronor.events2.event.Event;
import com.elronor.events2.event.EventType;
import com.elronor.events2.event.ExtendedEventContent;
import com.elronor.persistence.DataStoreIdentity;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.Query;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DmzNodeDefManager {
    private static final Logger logger;
    private static String[] strings = {decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    static {
        logger = Logger.getLogger(decodeString(encodeChars("")));
    }
    
    /**
     * This will add a DMZNode definition to the database.
     * If for whatever reason there already exists a DMZNode with the given host,
     * a DmzException will be thrown.
     * After a DMZNode definition has been added, a message will be broadcast
     * across the cluster.
     */
    public static void addDmzNodeDef(String host,
                                     int port,
                                     int controlPort,
                                     int rangeMpxPortMin,
                                     int rangeMpxPortMax,
                                     int nbDataConnections,
                                     String zoneName) throws DmzException {
        String zoneMsg = "";
        if (!StringUtil.isNullEmptyOrBlank(zoneName)) {
            zoneMsg = strings[15] + zoneName;
        }
        logger.debug(strings[12] + host + strings[13] + host + strings[23] + controlPort + strings[19] + rangeMpxPortMin + zoneMsg);

        // If this host already exists in the DB, don't add this one
        List<DmzNodeDef> dmzNodeDefs = getDmzNodeDefs();
        try {
            InetAddress toAdd = InetAddress.getByName(host);
            for (DmzNodeDef def : dmzNodeDefs) {
                if (InetAddress.getByName(def.getHost()).equals(toAdd)) {
                    throw new DmzException(strings[22] + host
                            + strings[18]
                            + strings[14]
                            + host + strings[11]);
                }
            }
            if (toAdd.equals(InetAddress.getLocalHost())) {
                logger.warn(strings[20]);
            }
        } catch (UnknownHostException e) {
            throw new DmzException(strings[16] + host);
        }

        boolean isFirst = dmzNodeDefs.isEmpty();
        DmzZone zone = null;
        if ((!StringUtil.isNullEmptyOrBlank(zoneName)) && (!zoneName.equals(strings[17]))) {
            zone = getDmzZoneByName(zoneName);
        }

        // Now persist the DMZ node definition to the DB
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        dsm.beginTransaction();
        DmzNodeDef dmzNodeDef = new DmzNodeDef(host,
                port,
                rangeMpxPortMin,
                rangeMpxPortMax,
                controlPort,
                nbDataConnections,
                zone);
        dsm.store(dmzNodeDef);
        dsm.commit();

        // Publish a add dmz node definition event to Event Manager
        ExtendedEventContent evt = new ExtendedEventContent(strings[21]);
        DmzNode dmzNode = getDmzNodeDefAsDmzNode(dmzNodeDef);
        publishEvent(evt, EventType.Administration_Configuration_DMZNode_Add, dmzNode);

        // Broadcast this definition across the cluster.
        broadcastRegister(getDmzNodeDefAsDmzNode(dmzNodeDef), isFirst);
    }

    /**
     * This will add a DMZNode definition to the database.
     * If there already exists a DMZNode with the given host,
     * an error is logged and nothing is added.
     * After a DMZNode definition has been added, a message will be broadcast
     * across the cluster.
     */
    public static void addDmzNodeDef(String host, int port, String zoneName) throws DmzException {
        logger.debug(strings[12] + host + strings[13] + host + strings[37] + zoneName);
        List<DmzNodeDef> dmzNodeDefs = getDmzNodeDefs();
        
        // If the host is already set up, don't try to add the host again
        for (DmzNodeDef dnDef : dmzNodeDefs) {
            if (dnDef.getHost().equals(host)) {
                logger.error(strings[34] + host
                        + strings[33]
                        + port
                        + strings[18]
                        + strings[36]
                        + host + strings[35]);
                return;
            }
        }
        try {
            InetAddress toAdd = InetAddress.getByName(host);
            if (toAdd.equals(InetAddress.getLocalHost())) {
                logger.warn(strings[38]);
            }
        } catch (UnknownHostException e) {
            throw new DmzException(strings[16] + host);
        }

        // This is the first DMZNode definition if the list was
        // empty before we added this one.
        boolean isFirst = dmzNodeDefs.isEmpty();

        // Persist the DMZNode definition to the DB
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        dsm.beginTransaction();
        DmzNodeDef def = new DmzNodeDef(host, port, zoneName);
        dsm.store(def);
        dsm.commit();

        // Send a register message across the cluster after the definition has been persisted.
        broadcastRegister(getDmzNodeDefAsDmzNode(def), isFirst);
    }

    private static void broadcastRegister(DmzNode n, boolean isFirst) {
        try {
            ClusterBus.getBusManager().broadcast(new RegisterDmzNodeMessage(n, isFirst));
        } catch (BroadcastException e) {
            logger.error(strings[4] + n, e);
        }
    }
    
    /**
     * This should set the public key.  It should be handed in as a String
     * representation of the public key; this will be stored in the database.
     * 
     * @param id the id of the DMZ node definition is the database.
     */
    public static void setEncodedHostPublicKey(String id, String encodedKey) throws DmzException {

        DmzNodeDef def = getById(id);

        // Set the host public key and persist it
        DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
        dsm.beginTransaction();
        def.setEncodedHostPublicKey(encodedKey);
        dsm.commit();

        // Broadcast the fact that the DMZ Node Host key has now been verified.
        broadcastKeyVerified(getDmzNodeDefAsDmzNode(def));
    }

    private static void broadcastKeyVerified(DmzNode n) {
        try {
            ClusterBus.getBusManager().broadcast(new KeyVerifiedMessage(n));
        } catch (BroadcastException e) {
            logger.error(strings[7] + n, e);
        }
    }

    public static void deleteDmzNodeDefById(String id) throws DmzException {
        logger.debug(strings[5] + id);
        deleteDmzNodeDef(getById(id));
    }

    /**
     * This will attempt to delete the given DMZ Node definition from persistence.
     *
     * @param def the DMZNode definition to delete
     */
    public static void deleteDmzNodeDef(DmzNodeDef def) throws DmzException {
        logger.debug(strings[31] + def);
        DmzNode dn = getDmzNodeDefAsDmzNode(def);

        // Delete the DMZ node definition from persistence
       DataStoreManager dsm = DataStoreManagerManager.getInstance()
                 .currentDataStoreManager();
        dsm.beginTransaction();

       // Remove the DMZ Node from the DMZ Zone that it was in (if it was in one).
       removeFromZone(def);
       dsm.delete(def);
       dsm.commit();

        // Publish a remove dmz node definition event to Event Manager
        ExtendedEventContent evt = new ExtendedEventContent(strings[30]);
        publishEvent(evt, EventType.Administration_Configuration_DMZNode_Delete, dn);

        // Broadcast the fact that this DMZ Node has been removed.
        broadcastDeregister(dn);
    }

    /**
     * Remove a DMZ Node from the DMZ Zone that it was in (if it was in one).
     *
     * @param def the DmzNodeDef to remove from its current zone.
     */
    private static void removeFromZone(DmzNodeDef def) {
        DmzZone dmzZone = def.getZone();
        if (dmzZone == null) {
            return;
        }
        dmzZone.removeDmzNode(def);
    }

    private static void publishEvent(ExtendedEventContent evt, EventType type, DmzNode dn) {
        evt.add(strings[27], dn.getControlPort())
         .add(strings[25], dn.getExternalHost())
         .add(strings[24], dn.getInternalHost())
         .add(strings[29], dn.getInternalPort())
         .add(strings[26], dn.getMinRangeMpxPort())
         .add(strings[28], dn.getMaxRangeMpxPort());
        Event.publish(type, evt);
    }

    private static void broadcastDeregister(DmzNode dn) {
        try {
            ClusterBus.getBusManager().broadcast(new DeregisterDmzNodeMessage(dn));
        } catch (BroadcastException e) {
            logger.error(strings[1] + dn, e);
        }
    }

    public static List<DmzNodeDef> getDmzNodeDefs() throws DmzException {
        try {
            DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
            Query query = dsm.createQuery(DmzNodeDef.class);
            return query.execute();
        } catch (Exception e) {
            throw new DmzException(strings[32], e);
        }
    }

    public static List<DmzZone> getDmzZones() throws DmzException {
        try {
            DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
            Query query = dsm.createQuery(DmzZone.class);
            return query.execute();
        } catch (Exception e) {
            throw new DmzException(strings[6], e);
        }
    }

    public static List<String> getDmzZoneNames() throws DmzException {
        try {
            DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
            Query query = dsm.createQuery(DmzZone.class);
            List<DmzZone> l = query.execute();
            List<String> list = new ArrayList<String>(l.size());
            for (Object aZone : l) {
                DmzZone dmzZone = (DmzZone) aZone;
                String name = dmzZone.getName();
                list.add(name);
            }
            return list;
        } catch (Exception e) {
            throw new DmzException(strings[6], e);
        }
    }

    public static DmzZone getDmzZoneByName(String name) throws DmzException {
        try {
             DataStoreManager dsm = DataStoreManagerManager.getInstance().currentDataStoreManager();
             Query query = dsm.createQuery(DmzZone.class);
            query.appendEQ(strings[8], name);
            return (DmzZone) query.findFirst();
        } catch (Exception e) {
            throw new DmzException(strings[6], e);
        }
    }

    public static List<DmzNode> getDmzNodesInZone(String zoneName) throws DmzException {
        DmzZone zone = getDmzZoneByName(zoneName);
        List<DmzNodeDef> dmzNodeDefs = zone.getDmzNodes();
        List<DmzNode> list = new ArrayList<DmzNode>(dmzNodeDefs.size());
        for (Object dmzNodeDef : dmzNodeDefs) {
            DmzNodeDef nodeDef = (DmzNodeDef) dmzNodeDef;
            DmzNode node = getDmzNodeDefAsDmzNode(nodeDef);
            list.add(node);
        }
        return list;
    }

    public static DmzZone getDmzZoneById(DataStoreIdentity zoneId) {
        try {
            return (zoneId == null) ? null : (DmzZone) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(zoneId);
        } catch (Exception e) {
            logger.error(strings[2] + zoneId, e);
            return null;
        }
    }

    public static List<DmzNode> getDmzNodeDefsAsDmzNodes() throws DmzException {
        List<DmzNodeDef> defs = getDmzNodeDefs();
        List<DmzNode> l = new ArrayList<DmzNode>(defs.size());
        for (Object def : defs) {
            DmzNodeDef dnd = (DmzNodeDef) def;
            l.add(getDmzNodeDefAsDmzNode(dnd));
        }
        return l;
    }

    public static DmzNode getDmzNodeDefAsDmzNode(DmzNodeDef dmzNodeDef) {
        String zoneName = dmzNodeDef.getZone() == null ? null : dmzNodeDef.getZone().getName();
        return new DmzNode(dmzNodeDef.getHost(),
                dmzNodeDef.getPort(),
                dmzNodeDef.getExternalHost(),
                dmzNodeDef.getEncodedHostPublicKey(),
                dmzNodeDef.getMinRangeMultiplexPort(),
                dmzNodeDef.getMaxRangeMultiplexPort(),
                dmzNodeDef.getControlPort(),
                dmzNodeDef.getNbDataConnections(),
                zoneName);
    }

    /**
     * This method will return whether or not there is currently a socket
     * connection to the DMZ Node described by the given DMZ Node definition.
     *
     * @param dmzNodeDef the DMZ Node definition for which to return the connection status
     * @return true, if the connect status is neither connecting nor a general error.
     */
    public static boolean isSocketConnected(DmzNodeDef dmzNodeDef) {
        ConnectResult.Status status;
        DmzNode dmzNode = getDmzNodeDefAsDmzNode(dmzNodeDef);
        try {
            status = DmzAgentFactory.getInstance().getAgent().getConnectResult(dmzNode).getStatus();
            return (status != ConnectResult.Status.CONNECTING
                    && status != ConnectResult.Status.GENERAL_ERROR);
        } catch (DmzException e) {
            logger.warn(strings[0] + dmzNode, e);
        }
        return false;
    }

    /**
     * This method will return the display status for the given DMZ Node definition.
     *
     * @param dmzNodeDef the DMZ Node definition for which to return the status
     * @return the {@link StatusForDisplay}
     */
    public static StatusForDisplay getStatusForDisplay(DmzNodeDef dmzNodeDef) {
        try {
            ConnectResult cr = DmzAgentFactory.getInstance().getAgent().getConnectResult(getDmzNodeDefAsDmzNode(dmzNodeDef));
            return new StatusForDisplay(cr, dmzNodeDef.isExported());
        } catch (Exception e) {
            ConnectResult cr = new ConnectResult(ConnectResult.Status.GENERAL_ERROR, e.toString());
            return new StatusForDisplay(cr, dmzNodeDef.isExported());
        }
    }

    /**
     * This method will return the external hosts joined into a single string.
     *
     * @return the external hosts in a single delimited string
     */
    public static String getExternalHostsForDisplay() throws DmzException {
        StringBuilder hosts = new StringBuilder();
        List<DmzNodeDef> dmzNodeDefs = getDmzNodeDefs();
        for (DmzNodeDef def : dmzNodeDefs) {
            String host = def.getExternalHost();
            if (strings[10].equals(host)) {
                host = def.getHost();
            }
            if (hosts.length() != 0) {
                hosts.append(strings[9]);
            }
            hosts.append(host);
        }
        return hosts.toString();
    }

    public static DmzNodeDef getById(String id) throws DmzException {
        try {
            return (DmzNodeDef) DataStoreManagerManager.getInstance().currentDataStoreManager().getObject(Long.parseLong(id), DmzNodeDef.class);
        } catch (NumberFormatException e) {
            throw new DmzException(strings[3], e);
        }
    }

    private static char[] encodeChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] = (char) (stringChars[0] ^ 15);
        }
        return stringChars;
    }

    private static String decodeString(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            string[i] = (char) (string[i] ^ (char) ("zH\016R\017"
                    .charAt(i % 5)));
        }
        return new String(string).intern();
    }
}
