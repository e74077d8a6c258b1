// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central):
// a message sent between nodes. The single-node stand-in never sends one.
package com.gb.clustermgmt;

public class ClusterMessage {
}
