// Stand-in for the host's AbstractLegacyDAO: Spring JDBC on the host DataSource, with getById,
// delete (column ID_<table>) and select(sqlSuffix) for its subclasses.
package com.jaldavex.jtf.datasource.dao.impl.mysql;

import com.jaldavex.jtf.datasource.exceptions.AddToDataSourceException;
import com.jaldavex.jtf.datasource.exceptions.DataSourceException;
import com.jaldavex.jtf.datasource.exceptions.DeleteFromDataSourceException;
import com.jaldavex.jtf.datasource.exceptions.UpdateToDataSourceException;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public abstract class AbstractLegacyDAO<T> {

    protected String tableName;

    protected RowMapper<T> rowMapper;

    protected NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

    public abstract T add(T bean) throws AddToDataSourceException;

    public abstract T update(T bean) throws UpdateToDataSourceException;

    /** Null when no row has this id. */
    public T getById(Long id) throws DataSourceException {
        try {
            return namedParameterJdbcTemplate.queryForObject(String.format("SELECT * FROM `%1$s` WHERE ID_%1$s = :id", tableName), new MapSqlParameterSource("id", id), rowMapper);
        } catch (EmptyResultDataAccessException e) {
            return null;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured retrieving object with id %d from table %s", id, tableName), dae);
        }
    }

    public void delete(Long id) throws DeleteFromDataSourceException {
        try {
            namedParameterJdbcTemplate.update(String.format("DELETE FROM `%1$s` WHERE ID_%1$s = :id", tableName), new MapSqlParameterSource("id", id));
        } catch (DataAccessException dae) {
            throw new DeleteFromDataSourceException(String.format("An error occured during deletion of row with id %d from table \"%s\"", id, tableName), dae);
        }
    }

    /** The rows of SELECT T1.* FROM the table T1 followed by the suffix (WHERE ..., ORDER BY ...). */
    public List<T> select(String sqlSuffix) throws DataSourceException {
        try {
            return namedParameterJdbcTemplate.query(String.format("SELECT T1.* FROM `%s` T1 %s", tableName, sqlSuffix == null ? "" : sqlSuffix), rowMapper);
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured selecting from table %s", tableName), dae);
        }
    }
}
