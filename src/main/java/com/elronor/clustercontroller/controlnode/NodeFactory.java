/*
 * Maps a NodeType to a node object, with the TE and TX nodes created lazily and reused afterwards.
 * The first non-null node produced is recorded as the process-wide current node, which getInstance
 * returns.
 */
package com.elronor.clustercontroller.controlnode;

import com.dalrolia.cluster.clusterbus.NodeType;

public class NodeFactory {

   static Node currentNode;
   static TeNode teNodeInstance;
   static TxNode txNodeInstance;

   /**
    * builds a node instance based on the node type
    * @param type
    * @return Node
    */
   public static Node createNode( final NodeType type)
         {
      // Any type other than CN, TE or TX leaves node null and it is returned as null; a null type
      // throws NullPointerException at the first equals call.
      Node node = null;
      if (type.equals(NodeType.CN) ) {
         node = ControlNode.getInstance();
         }
      else if (type.equals(NodeType.TE) ) { 
         node = getTradingEngineInstance();
         }
      else if (type.equals(NodeType.TX) ) {
         node = getTxNodeInstance();
         }
      // Only the first non-null node is recorded, so a later call with a different type returns
      // its own node but does not change what getInstance reports.
      if (currentNode == null)
         currentNode = node;
      return node;
         }

   public static TeNode getTradingEngineInstance()
         {
      // The instance is built on the first call and the same object is returned on every later
      // call.
      if ( teNodeInstance == null)
         teNodeInstance = new TeNode();

      return teNodeInstance;
         }

   public static TxNode getTxNodeInstance()
         {
      if ( txNodeInstance == null)
         txNodeInstance = new TxNode();

      return txNodeInstance;
         }

   public static Node getInstance()
         {
      return currentNode;
         }
}
