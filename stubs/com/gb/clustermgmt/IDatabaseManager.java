// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central):
// the nodes meet through the database, whose connections the application lends.
package com.gb.clustermgmt;

import java.sql.Connection;

public interface IDatabaseManager {

	Connection getDatabaseConnection();

	void releaseConnection(Connection conn);
}
