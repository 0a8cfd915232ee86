package com.elronor.monitoring.server;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.impl.BusManager;
import com.elronor.clusterbus.nodelifecycle.NodeLifecycleManager;
import com.elronor.monitoring.StatsEntry;
import com.elronor.monitoring.StatsQuery;
import com.elronor.monitoring.config.Component;
import com.elronor.monitoring.config.ComponentAttribute;
import com.elronor.monitoring.config.JmxConfiguration;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Collects stats from various sources and places them into a list of StatData objects.
 *
 *
 */
public class StatsCollector {

  private static String[] strings = new String[3];
  static {
        strings[0] = (unscrambleToString(scrambleToChars("")));
        strings[1] = (unscrambleToString(scrambleToChars("")));
        strings[2] = (unscrambleToString(scrambleToChars("")));
    }

  private static final Logger logger = Logger.getLogger(unscrambleToString(scrambleToChars("")));

  /**
   * The static singleton instance of this class.
   */
  private static StatsCollector instance;

  static {
    instance = new StatsCollector();
  }

  /**
   * Retrieves the singleton instance of StatsCollector.
   * @return The singleton instance.
   */
  public static StatsCollector getInstance() {
    return instance;
  }

  /**
   * Creates a new instance of StatsCollector.
   */
  private StatsCollector() {
  }

  /**
   * Collects persisted and realtime statistics for the components and attributes in the
   * supplied request.
   *
   * @param  req is the StatsRequest object
   *
   * @return A list of the most recently collected stats data values.
   */
  public ArrayList<StatData> getStats(StatsRequest req) {
    ArrayList<StatData> statsData = collectPersisted(req);
    statsData.addAll(collectRealtime(req));
    return statsData;
  }

  private ArrayList<StatData> collectPersisted(StatsRequest req) {
    Map componentsMap = JmxConfiguration.getInstance().getEnabledComponents();

    ArrayList<StatData> statsData = new ArrayList<StatData>();

    for (String component : req.getComponents()) {
      Component comp = (Component) componentsMap.get(component);

      if (comp == null) {
        logger.error(strings[0] + component);
        continue;
      }

      for (String attribute : req.getAttributes(component)) {
        ComponentAttribute compAttr = comp.getAttributes().get(attribute);
        if (compAttr == null) {
          logger.error(strings[2] + attribute + strings[1] + component);
          continue;
        }

        // A timestamp of 0 means we only want real time stats
        long lastTimestamp = req.getTimestamp(component, attribute);

        // For all persisted attributes, get previous historical stats starting at that time.
        if ((0 != lastTimestamp) && compAttr.shouldPersistToDb()) {
          ArrayList<StatsEntry> stats = StatsQuery.getPersistedStats(component, attribute,
              lastTimestamp);
          statsData.addAll(toStatData(stats));
        }
      }
    }

    return statsData;
  }

  private ArrayList<StatData> collectRealtime(StatsRequest req) {
    // First, retrieve any current RealtimeStats registered on this server
    ArrayList<StatData> statsData = new ArrayList<StatData>();
    for (String component : req.getComponents()) {
      for (String attribute : req.getAttributes(component)) {
        statsData.addAll(StatsQuery.getRealtimeStats(component, attribute));
      }
    }

    GetStatsMessage statsMsg = new GetStatsMessage(req);

    // Get stats from every node
    TreeSet<NodeId> nodeIds = NodeLifecycleManager.getInstance().getStartedNodes();
    // Remove the local nodeId from the list since the information was retrieved above
    nodeIds.remove(BusManager.getInstance().getLocalNodeId());
    
    for (NodeId id : nodeIds) {
      try {
        ArrayList<StatData> remoteStats = (ArrayList<StatData>) ClusterBus.getBusManager()
            .sendWithResponse(statsMsg, id);
        statsData.addAll(remoteStats);
      } catch (Exception e) {
        // Ignore
      }
    }
    
    return statsData;
  }

  /**
   * Converts a list of StatsEntry objects into a list of StatData objects.
   *
   * @param  entries A list of StatsEntries
   *
   * @return A list of StatData objects
   */
  private ArrayList<StatData> toStatData(ArrayList<StatsEntry> entries) {
    ArrayList<StatData> statsData = new ArrayList<StatData>(entries.size());

    for (StatsEntry p : entries) {
      statsData.add(p.getStatsData());
    }

    return statsData;
  }
  
  private static char[] scrambleToChars(String input) {
        char[] bytes = input.toCharArray();
        if (bytes.length == 1) {
            char b = (char) bytes[0]; b = (char) (b ^ 78); bytes[0] = b;
            }

        return bytes;
        
      }

  private static String unscrambleToString(char[] cbytes) {
        int length = 0; int counter = 0;
        for (char t : cbytes) {
            length++;
            for(;counter < length;counter++){
                switch (counter % 5) {
                    case 0 : char temp0 = cbytes[counter]; temp0 = (char) (temp0 ^ 18); cbytes[counter] = temp0; break;
                    case 1 : char temp1 = cbytes[counter]; temp1 = (char) (temp1 ^ 68); cbytes[counter] = temp1; break;
                    case 2 : char temp2 = cbytes[counter]; temp2 = (char) (temp2 ^ 28); cbytes[counter] = temp2; break;
                    case 3 : char temp3 = cbytes[counter]; temp3 = (char) (temp3 ^ 75); cbytes[counter] = temp3; break;
                    default : char temp4 = cbytes[counter]; temp4 = (char) (temp4 ^ 78); cbytes[counter] = temp4; break;
                    }
                }
            }

        return new String(cbytes).intern();

    }

}
