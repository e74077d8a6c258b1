// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central):
// a message sent between nodes.
package com.gb.clustermgmt;

public class ClusterMessage {

	private String _sender;
	private String _text;

	public ClusterMessage(String sender, String text) {
		_sender = sender;
		_text = text;
	}

	public String getSender() {
		return _sender;
	}

	public String getText() {
		return _text;
	}
}
