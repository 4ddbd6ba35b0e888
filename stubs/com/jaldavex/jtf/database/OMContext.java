// Stand-in for the host's OMContext: what gives a database connection (contexts and processus).
package com.jaldavex.jtf.database;

import java.sql.Connection;

public interface OMContext {

    Connection getConnection();
}
