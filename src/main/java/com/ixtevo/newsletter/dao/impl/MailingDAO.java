/*
 * Stores and reads mailing rows in the MAILING table through the named-parameter JDBC template,
 * table name, row mapper and select helper inherited from AbstractLegacyDAO. The constructor sets
 * the table name and a row mapper that turns each result row into a MailingBean. getParameters
 * turns a bean into named parameters, and the insert and the update both use them. The finders
 * filter by newsletter id, state (ETAT), email, creation date or page, and most of them wrap a
 * Spring DataAccessException in a data source exception. One search instead builds its SQL with a
 * criteria builder and hands the string to the inherited select.
 */
package com.ixtevo.newsletter.dao.impl;

import com.jaldavex.jtf.datasource.dao.impl.mysql.AbstractLegacyDAO;
import com.jaldavex.jtf.datasource.exceptions.AddToDataSourceException;
import com.jaldavex.jtf.datasource.exceptions.DataSourceException;
import com.jaldavex.jtf.datasource.exceptions.UpdateToDataSourceException;
import com.ixtevo.datasource.sql.utils.SqlDateConverter;
import com.ixtevo.newsletter.bean.MailingBean;
import com.drarinor.utils.sql.RequeteSQL;
import com.drarinor.utils.sql.clause.ClauseWhere;
import com.drarinor.utils.sql.criterespecifique.ConditionHelper;
import com.drarinor.utils.sql.operande.TypeOperande;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class MailingDAO extends AbstractLegacyDAO<MailingBean> {
    private static final Logger LOG = LoggerFactory.getLogger(MailingDAO.class);

    /**
     * Column list for the INSERT. VALUES is positional, so the order must match ALL_PARAMS one to
     * one. ID_MAILING is left out so the database generates it, and add reads that value back from
     * the key holder.
     */
    private static final String ALL_FIELDS = "(EMAIL, REPLY_TO, OBJET, TYPE_MIME, MESSAGE, FICHIER, NOM_UTILISATEUR, CODE_UTILISATEUR, " +
            "NOM_FICHIER, ETAT, ERROR_MESSAGE, ID_NEWSLETTER, DATE_PURGE, DATE_CREATION, TYPE)";
    /**
     * Each placeholder name must match a key bound in getParameters. A name with no bound value
     * makes the insert fail at execution.
     */
    private static final String ALL_PARAMS = "(:email, :replyTo, :objet, :typeMime, :message, :fichier, :nomUtilisateur, :codeUtilisateur, " +
            ":nomFichier, :etat, :errorMessage, :idNewsletter, :datePurge, :dateCreation, :type)";

    public MailingDAO() {
        tableName = "MAILING";

        // Reads every column by name, including ID_MAILING, so any query passed this mapper must
        // select the full row. The two date columns go through SqlDateConverter.fromDate, the
        // reverse of the toDate calls in getParameters.
        rowMapper = new RowMapper<MailingBean>() {
            @Override
            public MailingBean mapRow(ResultSet resultSet, int i) throws SQLException {
                MailingBean mailingBean = new MailingBean();
                mailingBean.setId(resultSet.getLong("ID_MAILING"));
                mailingBean.setEmail(resultSet.getString("EMAIL"));
                mailingBean.setReplyTo(resultSet.getString("REPLY_TO"));
                mailingBean.setObjet(resultSet.getString("OBJET"));
                mailingBean.setTypeMime(resultSet.getString("TYPE_MIME"));
                mailingBean.setMessage(resultSet.getString("MESSAGE"));
                mailingBean.setFichier(resultSet.getString("FICHIER"));
                mailingBean.setNomUtilisateur(resultSet.getString("NOM_UTILISATEUR"));
                mailingBean.setCodeUtilisateur(resultSet.getString("CODE_UTILISATEUR"));
                mailingBean.setNomFichier(resultSet.getString("NOM_FICHIER"));
                mailingBean.setEtat(resultSet.getString("ETAT"));
                mailingBean.setErrorMessage(resultSet.getString("ERROR_MESSAGE"));
                mailingBean.setIdNewsletter(resultSet.getString("ID_NEWSLETTER"));
                mailingBean.setDatePurge(SqlDateConverter.fromDate(resultSet.getDate("DATE_PURGE")));
                mailingBean.setDateCreation(SqlDateConverter.fromDate(resultSet.getDate("DATE_CREATION")));
                mailingBean.setType(resultSet.getString("TYPE"));

                return mailingBean;
            }
        };
    }

    /**
     * Builds the named parameters shared by add and update. "id" is bound for the update's WHERE
     * clause. The insert's placeholders never reference it, so it is simply unused there.
     */
    private SqlParameterSource getParameters(MailingBean mailingBean) {
        MapSqlParameterSource params = new MapSqlParameterSource("id", mailingBean.getId());
        params.addValue("email", mailingBean.getEmail());
        params.addValue("replyTo", mailingBean.getReplyTo());
        params.addValue("objet", mailingBean.getObjet());
        params.addValue("typeMime", mailingBean.getTypeMime());
        params.addValue("message", mailingBean.getMessage());
        params.addValue("fichier", mailingBean.getFichier());
        params.addValue("nomUtilisateur", mailingBean.getNomUtilisateur());
        params.addValue("codeUtilisateur", mailingBean.getCodeUtilisateur());
        params.addValue("nomFichier", mailingBean.getNomFichier());
        params.addValue("etat", mailingBean.getEtat());
        params.addValue("errorMessage", mailingBean.getErrorMessage());
        params.addValue("idNewsletter", mailingBean.getIdNewsletter());
        params.addValue("datePurge", SqlDateConverter.toDate(mailingBean.getDatePurge()));
        params.addValue("dateCreation", SqlDateConverter.toDate(mailingBean.getDateCreation()));
        params.addValue("type", mailingBean.getType());

        return params;
    }

    @Override
    public MailingBean add(MailingBean mailingBean) throws AddToDataSourceException {
        // Collects the key the database generates for the inserted row.
        KeyHolder keyHolder = new GeneratedKeyHolder();
        try {
            namedParameterJdbcTemplate.update(String.format("INSERT INTO MAILING %s VALUES %s",
                    ALL_FIELDS, ALL_PARAMS), getParameters(mailingBean), keyHolder);
            // Writes the generated key into the caller's bean, so the same instance comes back
            // with its id set.
            mailingBean.setId(keyHolder.getKey().longValue());
            return mailingBean;
        } catch (DataAccessException dae) {
            throw new AddToDataSourceException(String.format("Unable to add [%s] to table \"MAILING\"", mailingBean.toString()), dae);
        }
    }

    @Override
    public MailingBean update(MailingBean mailingBean) throws UpdateToDataSourceException {
        try {
            // Overwrites every column from the bean, so a null field in the bean nulls its column.
            // TYPE is backquoted in MySQL style. The row count from update is ignored, so an id
            // that matches no row still returns the bean with no exception.
            namedParameterJdbcTemplate.update("UPDATE MAILING SET EMAIL = :email, REPLY_TO = :replyTo, OBJET = :objet, " +
                    "TYPE_MIME = :typeMime, MESSAGE = :message, FICHIER = :fichier, NOM_UTILISATEUR = :nomUtilisateur, " +
                    "CODE_UTILISATEUR = :codeUtilisateur, NOM_FICHIER = :nomFichier, ETAT = :etat, " +
                    "ERROR_MESSAGE = :errorMessage, ID_NEWSLETTER = :idNewsletter, DATE_PURGE = :datePurge, " +
                    "DATE_CREATION = :dateCreation, `TYPE` = :type " +
                    "WHERE ID_MAILING = :id", getParameters(mailingBean));
            return mailingBean;
        } catch (DataAccessException dae) {
            throw new UpdateToDataSourceException(String.format("Unable to update MAILING with id %s", mailingBean.getId()), dae);
        }
    }

    public List<MailingBean> getAll() {
        try {
            // Ordered by ascending id, so rows come back in the order the database generated their
            // keys.
            List<MailingBean> result = namedParameterJdbcTemplate.query("SELECT * FROM MAILING ORDER BY ID_MAILING", rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException("An error occured requesting for all MAILING row in the database", dae);
        }
    }

    public List<MailingBean> getByIdNewsletter(String idNewsletter) {
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("idNewsletter", idNewsletter);
            // No ORDER BY, so row order is up to the database. A null id compares with = NULL,
            // which in SQL matches no row.
            List<MailingBean> result = namedParameterJdbcTemplate.query("SELECT * FROM MAILING WHERE ID_NEWSLETTER = :idNewsletter",
                    params, rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with newsletter id %s", idNewsletter), dae);
        }
    }

    public List<MailingBean> getByState(String state) {
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("state", state);
            List<MailingBean> result = namedParameterJdbcTemplate.query("SELECT DISTINCT * FROM MAILING WHERE ETAT = :state ORDER BY ID_MAILING",
                    params, rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with state %s", state), dae);
        }
    }

    public List<MailingBean> getByIdNewsletterAndState(String idNewsletter, String state) {
        // Builds the WHERE clause step by step. With idNewsletter "42" the query becomes "...
        // WHERE ID_NEWSLETTER = :idNewsletter AND ETAT = :state". With a blank idNewsletter it is
        // only "... WHERE ETAT = :state", and the newsletter parameter bound below is then unused.
        StringBuilder query = new StringBuilder("SELECT * FROM MAILING WHERE");
        if (StringUtils.isNotBlank(idNewsletter)) {
            query.append(" ID_NEWSLETTER = :idNewsletter AND");
        }
        query.append(" ETAT = :state");
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("idNewsletter", idNewsletter);
            params.addValue("state", state);
            List<MailingBean> result = namedParameterJdbcTemplate.query(query.toString(), params, rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with state %s and newsletter id %s",
                    state, idNewsletter), dae);
        }
    }

    public List<MailingBean> getByIdNewsletterAndStateOrdered(String idNewsletter, String state, String ordered) {
        // Same filter as getByIdNewsletterAndState, plus an optional ordering by id.
        StringBuilder query = new StringBuilder("SELECT * FROM MAILING WHERE");
        if (StringUtils.isNotBlank(idNewsletter)) {
            query.append(" ID_NEWSLETTER = :idNewsletter AND");
        }
        query.append(" ETAT = :state");
        // The direction is pasted into the SQL text, so only the exact strings "DESC" or "ASC" are
        // accepted, matched case-sensitively. Any other value, such as "desc" or null, leaves the
        // query without ORDER BY.
        if (StringUtils.isNotBlank(ordered) && ("DESC".equals(ordered) || "ASC".equals(ordered))) {
            query.append(String.format(" ORDER BY ID_MAILING %s", ordered));
        }
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("idNewsletter", idNewsletter);
            params.addValue("state", state);
            List<MailingBean> result = namedParameterJdbcTemplate.query(query.toString(), params, rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with state %s and newsletter id %s ordered by id %s",
                    state, idNewsletter, ordered), dae);
        }
    }

    public List<MailingBean> getByEmailAndIdNewsLetter(String email, String idNewsletter) {
        try {
            // Both conditions are required. A null email or newsletter id makes its equality match
            // nothing.
            MapSqlParameterSource params = new MapSqlParameterSource("email", email);
            params.addValue("idNewsletter", idNewsletter);
            List<MailingBean> result = namedParameterJdbcTemplate.query("SELECT * FROM MAILING WHERE EMAIL = :email AND ID_NEWSLETTER = :idNewsletter",
                    params, rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with email %s and newsletter id %s",
                    email, idNewsletter), dae);
        }
    }


    /**
     * Returns a list of every sent MailingBean according to Newsletter's object (optional), type (optional) and
     * creation date (optional)
     *
     * @param object      newsletter object
     * @param type        newsletter type
     * @param startDate   creation date start
     * @param endDate     creation date end
     * @param internPublic currently ignored
     */
    public List<MailingBean> getByObjectTypeCreationDatePublic(final String object, final String type,
                                                               final Date startDate, final Date endDate,
                                                               boolean internPublic) {
        // Hands the finished SQL string to the inherited select, which runs it. No
        // DataAccessException handling happens here.
        return select(buildQueryForObjectTypeCreationDatePublic(object, type, startDate, endDate, internPublic));
    }

    /**
     * Each optional filter is added only when its argument is present. The state, MIME type and
     * email filters below are always added.
     */
    private String buildQueryForObjectTypeCreationDatePublic(final String object, final String type,
                                                             final Date startDate, final Date endDate,
                                                             boolean internPublic) {

        // Instanciation de la requête
        RequeteSQL requeteSelect = new RequeteSQL();
        ClauseWhere whereTypeDatePublic = new ClauseWhere();

        if (StringUtils.isNotEmpty(object)) {
            // The object is passed with "%" before and after, so it is a contains-style match on
            // OBJET.
            whereTypeDatePublic.setPremiereCondition(ConditionHelper.like("T1.OBJET", object, "%", "%"));
        }
        // The type "0000" is treated like an empty type: no TYPE filter is applied.
        if (StringUtils.isNotEmpty(type) && !"0000".equals(type)) {
            whereTypeDatePublic.and(ConditionHelper.egalVarchar("T1.TYPE", type));
        }
        if (startDate != null) {
            // The start date is inclusive (greater than or equal).
            whereTypeDatePublic.and(ConditionHelper.greaterEquals("T1.DATE_CREATION", startDate, TypeOperande.DATE));
        }
        if (endDate != null) {
            // The end date is moved one day forward so the whole end day is included. For example,
            // an end date of the 10th compares against midnight of the 11th. The comparison is
            // strict, so rows stamped at that midnight, on the 11th, do not match.
            final LocalDate endDatePlusOneDay = new LocalDate(endDate).plusDays(1);
            whereTypeDatePublic.and(ConditionHelper.lessThan("T1.DATE_CREATION", endDatePlusOneDay.toDate(),
                    TypeOperande.DATE));
        }
        // Only rows in state "SENT" with TYPE_MIME "0" are returned, whatever the other arguments
        // are.
        whereTypeDatePublic.and(ConditionHelper.egalVarchar("T1.ETAT", "SENT"));
        whereTypeDatePublic.and(ConditionHelper.egalVarchar("T1.TYPE_MIME", "0"));
        // Unlike the OBJET filter, nothing is placed before the value and "%" after it, so the
        // match is anchored at the start of EMAIL.
        whereTypeDatePublic.and(ConditionHelper.like("T1.EMAIL", "[", "", "%"));
        requeteSelect.where(whereTypeDatePublic);
        // The rendered query is a plain string, and the inherited select runs it through the row
        // mapper.
        return requeteSelect.formaterRequete();
    }

    public Integer getCountOfIdNewsLetterAndState(String idNewsletter, String state) {
        // Stays null when either of the two size exceptions below is caught, so callers must
        // handle a null count. COUNT(*) returns exactly one row, so a count of zero normally
        // arrives as 0 rather than as null.
        Integer result = null;
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("idNewsletter", idNewsletter);
            params.addValue("state", state);
            result = namedParameterJdbcTemplate.queryForObject("SELECT COUNT(*) FROM MAILING " +
                    "WHERE ID_NEWSLETTER = :idNewsletter AND ETAT = :state", params, Integer.class);
        } catch (EmptyResultDataAccessException e) {
            // An empty result is only logged at debug level and does not propagate.
            LOG.debug(String.format("empty resultset size for id %s and state %s on table %s", idNewsletter, state, tableName));
        } catch (IncorrectResultSizeDataAccessException e) {
            // A wrong result size is only logged and does not propagate, so the method returns
            // null.
            LOG.info("incorrect resultset size");
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with state %s and newsletter id %s",
                    state, idNewsletter), dae);
        }
        return result;
    }

    /**
     * Paged variant of getByIdNewsletterAndState. Unlike the two-argument form, the newsletter
     * condition is always present here, so a null id matches nothing.
     */
    public List<MailingBean> getByIdNewsletterAndState(String idNewsletter, String state, Integer limit, Integer offset) {
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("idNewsletter", idNewsletter);
            params.addValue("state", state);
            params.addValue("limit", limit);
            // A null offset starts from the first row. For example, limit 50 with offset 100 skips
            // 100 rows and returns up to the next 50. The query has no ORDER BY, so which rows
            // fall on which page is up to the database.
            params.addValue("offset", offset != null ? offset : 0);
            List<MailingBean> result = namedParameterJdbcTemplate.query("SELECT * FROM MAILING " +
                    "WHERE ID_NEWSLETTER = :idNewsletter AND ETAT = :state LIMIT :limit OFFSET :offset", params, rowMapper);
            return result;
        } catch (DataAccessException dae) {
            throw new DataSourceException(String.format("An error occured requesting for MAILING row with state %s and newsletter id %s, limit %d and offset %d",
                    state, idNewsletter, limit, offset), dae);
        }
    }
}
