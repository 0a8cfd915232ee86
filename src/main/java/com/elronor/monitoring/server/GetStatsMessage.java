package com.elronor.monitoring.server;

import com.dalrolia.cluster.clusterbus.AbstractMessage;
import com.dalrolia.cluster.clusterbus.NotAMemberException;
import com.elronor.monitoring.StatsQuery;

import java.util.ArrayList;

/**
 * A message that is sent over the ClusterBus to query a node for realtime stats.
 * 
 *
 */
class GetStatsMessage extends AbstractMessage {

    static final long serialVersionUID = -8395608648468250425L;
    private StatsRequest statsRequest;
    
    /**
     * Constructs a new get stats message.
     * @param statsRequest The stats to query on the receiving servers.
     */
    public GetStatsMessage(StatsRequest statsRequest) {
        this.statsRequest = statsRequest;
    }
    
    /**
     * Queries realtime stats on the receiving server, and sends them back to the originator.
     */
    @Override
    public void execute() {
        ArrayList<StatData> statDataList = new ArrayList<StatData>();
        
        // Collect the list of stats based on the original StatsRequest
        for (String component : statsRequest.getComponents()) {
            for (String attribute : statsRequest.getAttributes(component)) {
                statDataList.addAll(StatsQuery.getRealtimeStats(component, attribute));
            }
        }
        
        try {
            respond(statDataList);
        } catch (NotAMemberException e) {
            // Ignored
        }
    }

}
