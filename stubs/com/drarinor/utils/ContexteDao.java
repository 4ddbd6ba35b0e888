// Stand-in for the host's ContexteDao: one connection of the host DataSource, closed by close().
package com.drarinor.utils;

import com.jaldavex.jtf.core.ApplicationContextManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ContexteDao implements AutoCloseable {

    private Connection connection;

    public Connection getConnection() {
        try {
            if (connection == null) {
                connection = ApplicationContextManager.getCoreContextBean("dataSource", DataSource.class).getConnection();
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException("Connexion à la base impossible", e);
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            } finally {
                connection = null;
            }
        }
    }
}
