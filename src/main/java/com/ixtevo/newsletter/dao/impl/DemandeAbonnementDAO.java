/*
 * Maps DemandeAbonnementBean to the DEMANDE_ABONNEMENT table through Spring's named-parameter JDBC
 * template. The constructor sets the table name and the row mapper that the inherited reads use.
 * add and update share getParameters, whose parameter names match ALL_PARAMS and the named
 * parameters of the update statement.
 */
package com.ixtevo.newsletter.dao.impl;

import com.jaldavex.jtf.datasource.dao.impl.mysql.AbstractLegacyDAO;
import com.jaldavex.jtf.datasource.exceptions.AddToDataSourceException;
import com.jaldavex.jtf.datasource.exceptions.UpdateToDataSourceException;
import com.ixtevo.newsletter.bean.DemandeAbonnementBean;

import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * DAO for the DEMANDE_ABONNEMENT table. getById and delete are those of AbstractLegacyDAO, on the
 * column ID_DEMANDE_ABONNEMENT. The id is drawn at random: it is the only key of the mailed
 * confirmation link, so it must not be guessed from another request's.
 */
public class DemandeAbonnementDAO extends AbstractLegacyDAO<DemandeAbonnementBean> {

    /**
     * The column order must match ALL_PARAMS one for one, because the insert pairs columns and
     * parameters by position.
     */
    private static final String ALL_FIELDS = "(ID_DEMANDE_ABONNEMENT, ADRESSE_MAIL_UTILISATEUR, CODE_UTILISATEUR, LISTE_MODELES_MAILS, FORMAT_SOUHAITE)";
    private static final String ALL_PARAMS = "(:id, :adresseMailUtilisateur, :codeUtilisateur, :listeModelesMails, :formatSouhaite)";

    /**
     * One generator, shared by every instance and by every thread that calls add.
     */
    private static final SecureRandom ALEA = new SecureRandom();

    public DemandeAbonnementDAO() {
        tableName = "DEMANDE_ABONNEMENT";
        rowMapper = new RowMapper<DemandeAbonnementBean>() {
            @Override
            public DemandeAbonnementBean mapRow(ResultSet resultSet, int i) throws SQLException {
                DemandeAbonnementBean bean = new DemandeAbonnementBean();
                // getLong returns 0 for a NULL column, so a row without an id maps to 0 rather
                // than null.
                bean.setId(resultSet.getLong("ID_DEMANDE_ABONNEMENT"));
                bean.setAdresseMailUtilisateur(resultSet.getString("ADRESSE_MAIL_UTILISATEUR"));
                bean.setCodeUtilisateur(resultSet.getString("CODE_UTILISATEUR"));
                bean.setListeModelesMails(resultSet.getString("LISTE_MODELES_MAILS"));
                bean.setFormatSouhaite(resultSet.getString("FORMAT_SOUHAITE"));
                return bean;
            }
        };
    }

    private SqlParameterSource getParameters(DemandeAbonnementBean bean) {
        MapSqlParameterSource params = new MapSqlParameterSource("id", bean.getId());
        params.addValue("adresseMailUtilisateur", bean.getAdresseMailUtilisateur());
        params.addValue("codeUtilisateur", bean.getCodeUtilisateur());
        params.addValue("listeModelesMails", bean.getListeModelesMails());
        params.addValue("formatSouhaite", bean.getFormatSouhaite());
        return params;
    }

    @Override
    public DemandeAbonnementBean add(DemandeAbonnementBean bean) throws AddToDataSourceException {
        try {
            // Masking with Long.MAX_VALUE clears the sign bit, so the id lies in
            // 0..Long.MAX_VALUE: a draw of -1 becomes 9223372036854775807, and a positive draw is
            // unchanged. The id is set on the caller's bean before the insert, so it stays set
            // even if the insert fails.
            bean.setId(ALEA.nextLong() & Long.MAX_VALUE);
            namedParameterJdbcTemplate.update(String.format("INSERT INTO DEMANDE_ABONNEMENT %s VALUES %s", ALL_FIELDS, ALL_PARAMS), getParameters(bean));
            return bean;
        } catch (DataAccessException dae) {
            // A failed insert, including a clash with an existing id, surfaces as
            // AddToDataSourceException with the Spring cause attached.
            throw new AddToDataSourceException(String.format("Unable to add [%s] to table \"DEMANDE_ABONNEMENT\"", bean.toString()), dae);
        }
    }

    @Override
    public DemandeAbonnementBean update(DemandeAbonnementBean bean) throws UpdateToDataSourceException {
        try {
            // The id only selects the row and is never changed. The returned row count is not
            // read, so an id with no matching row returns the bean without error.
            namedParameterJdbcTemplate.update("UPDATE DEMANDE_ABONNEMENT SET ADRESSE_MAIL_UTILISATEUR = :adresseMailUtilisateur, CODE_UTILISATEUR = :codeUtilisateur, "
                    + "LISTE_MODELES_MAILS = :listeModelesMails, FORMAT_SOUHAITE = :formatSouhaite WHERE ID_DEMANDE_ABONNEMENT = :id", getParameters(bean));
            return bean;
        } catch (DataAccessException dae) {
            throw new UpdateToDataSourceException(String.format("Unable to update DEMANDE_ABONNEMENT with id %s", bean.getId()), dae);
        }
    }
}
