// Stand-in for the host's JDBCUtils: reserves auto-increment keys of a table.
package com.jaldavex.jtf.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class JDBCUtils {

    private JDBCUtils() {
    }

    /**
     * Moves the table's AUTO_INCREMENT past nb keys and returns the highest key reserved.
     */
    public static Long getNextAutoIncrement(Connection connection, String table, int nb) throws SQLException {
        long next;
        try (PreparedStatement stmt = connection.prepareStatement("SELECT AUTO_INCREMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?")) {
            stmt.setString(1, table);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("Table inconnue : " + table);
                }
                next = rs.getLong(1);
            }
        }
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate("ALTER TABLE `" + table.replace("`", "") + "` AUTO_INCREMENT = " + (next + nb));
        }
        return next + nb - 1;
    }
}
