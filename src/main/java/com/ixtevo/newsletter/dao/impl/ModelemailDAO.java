/*
 * Maps rows of the MODELEMAIL table to ModelemailBean and back, using the
 * NamedParameterJdbcTemplate inherited from AbstractLegacyDAO. The constructor sets tableName and
 * a rowMapper, and every read here uses them. getParameters builds the one named-parameter set
 * that both add and update bind against. The list queries return every matching row, while getById
 * returns a single bean or null. Database errors become the library's add, update, delete or
 * generic datasource exceptions, except the result-size cases that getById handles itself.
 */
package com.ixtevo.newsletter.dao.impl;

import com.jaldavex.jtf.datasource.dao.impl.mysql.AbstractLegacyDAO;
import com.jaldavex.jtf.datasource.exceptions.AddToDataSourceException;
import com.jaldavex.jtf.datasource.exceptions.DataSourceException;
import com.jaldavex.jtf.datasource.exceptions.DeleteFromDataSourceException;
import com.jaldavex.jtf.datasource.exceptions.UpdateToDataSourceException;
import com.ixtevo.newsletter.bean.ModelemailBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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

public class ModelemailDAO extends AbstractLegacyDAO<ModelemailBean> {
  private static final Logger LOG = LoggerFactory.getLogger(ModelemailDAO.class);
  /**
   * Column list for the INSERT. It must stay in the same order as ALL_PARAMS because VALUES pairs
   * them by position. ID_MODELE_MAIL is left out so the database assigns it and add can read it
   * back.
   */
  private static final String ALL_FIELDS = "(TYPE, ETAT, PUBLIC_INTERNE, NUMERO, INTITULE, CODE_RESPONSABLES, OBJET, CONTENU, PIED, CODE_RUBRIQUE, CODE_RATTACHEMENT, ID_BANDEAU_BAS, ID_BANDEAU_HAUT, DIFFUSION_PUBLIC_VISE, UTILISATEURS_VISES, FORMAT_ENVOI, ACTION_INSCRIPTION)";
  private static final String ALL_PARAMS = "(:type, :etat, :publicInterne, :numero, :intitule, :codeResponsables, :objet, :contenu, :pied, :codeRubrique, :codeRattachement, :idBandeauBas, :idBandeauHaut, :diffusionPublicVise, :utilisateursVises, :formatEnvoi, :actionInscription)";

  public ModelemailDAO() {
    super();
    tableName = "MODELEMAIL";
    // Columns are read by name, so the column order of the SELECT * queries does not matter. Each
    // query here maps every returned row through this mapper.
    rowMapper = new RowMapper<ModelemailBean>() {
      @Override
      public ModelemailBean mapRow(ResultSet rs, int rowNum) throws SQLException {
        ModelemailBean bean = new ModelemailBean();
        bean.setIdModelemail(rs.getLong("ID_MODELE_MAIL"));
        bean.setType(rs.getString("TYPE"));
        bean.setEtat(rs.getString("ETAT"));
        bean.setPublicInterne(rs.getString("PUBLIC_INTERNE"));
        bean.setNumero(rs.getString("NUMERO"));
        bean.setIntitule(rs.getString("INTITULE"));
        bean.setCodeResponsables(rs.getString("CODE_RESPONSABLES"));
        bean.setObjet(rs.getString("OBJET"));
        bean.setContenu(rs.getString("CONTENU"));
        bean.setPied(rs.getString("PIED"));
        bean.setCodeRubrique(rs.getString("CODE_RUBRIQUE"));
        bean.setCodeRattachement(rs.getString("CODE_RATTACHEMENT"));
        // Per JDBC, getLong yields 0 when the column is SQL NULL, so a model with no banner reads
        // back with 0 here and on the next line.
        bean.setIdBandeauBas(rs.getLong("ID_BANDEAU_BAS"));
        bean.setIdBandeauHaut(rs.getLong("ID_BANDEAU_HAUT"));
        bean.setDiffusionPublicVise(rs.getString("DIFFUSION_PUBLIC_VISE"));
        bean.setUtilisateursVises(rs.getString("UTILISATEURS_VISES"));
        bean.setFormatEnvoi(rs.getString("FORMAT_ENVOI"));
		bean.setActionInscription(rs.getString("ACTION_INSCRIPTION"));
        return bean;
      }
    };
  }

  /**
   * The "id" entry is used only by update's WHERE clause; the INSERT names no :id, so it is
   * ignored there. Explicit SQL types let null values bind with a known type: long text columns
   * use LONGVARCHAR and banner ids use BIGINT.
   */
  private SqlParameterSource getParameters(ModelemailBean bean) {
    MapSqlParameterSource params = new MapSqlParameterSource("id",bean.getId());
    params.addValue("type", bean.getType(),Types.VARCHAR);
    params.addValue("etat", bean.getEtat(),Types.VARCHAR);
    params.addValue("publicInterne", bean.getPublicInterne(),Types.VARCHAR);
    params.addValue("numero", bean.getNumero(),Types.VARCHAR);
    params.addValue("intitule", bean.getIntitule(),Types.VARCHAR);
    params.addValue("codeResponsables", bean.getCodeResponsables(),Types.LONGVARCHAR);
    params.addValue("objet", bean.getObjet(),Types.VARCHAR);
    params.addValue("contenu", bean.getContenu(),Types.LONGVARCHAR);
    params.addValue("pied", bean.getPied(),Types.LONGVARCHAR);
    params.addValue("codeRubrique", bean.getCodeRubrique(),Types.VARCHAR);
    params.addValue("codeRattachement", bean.getCodeRattachement(),Types.VARCHAR);
    params.addValue("idBandeauBas", bean.getIdBandeauBas(),Types.BIGINT);
    params.addValue("idBandeauHaut", bean.getIdBandeauHaut(),Types.BIGINT);
    params.addValue("diffusionPublicVise", bean.getDiffusionPublicVise(),Types.LONGVARCHAR);
    params.addValue("utilisateursVises", bean.getUtilisateursVises(),Types.LONGVARCHAR);
    params.addValue("formatEnvoi", bean.getFormatEnvoi(),Types.VARCHAR);
    params.addValue("actionInscription", bean.getActionInscription(),Types.VARCHAR);
    return params;
  }

  @Override
  public ModelemailBean add(ModelemailBean bean) throws AddToDataSourceException {
    KeyHolder keyHolder = new GeneratedKeyHolder();
    try {
      // keyHolder receives the key the database generated for ID_MODELE_MAIL.
      namedParameterJdbcTemplate.update(String.format("INSERT INTO MODELEMAIL %s VALUES %s", ALL_FIELDS, ALL_PARAMS),getParameters(bean),keyHolder);
      // The generated id is set on the caller's own bean, so the object passed in and the one
      // returned are the same and both carry the new id.
      bean.setId(keyHolder.getKey().longValue());
    } catch (DataAccessException dae) {
      throw new AddToDataSourceException(String.format("Unable to add [%s] to table \"MODELEMAIL\"", bean.toString()), dae);
    }
    return bean;
  }

  @Override
  public ModelemailBean update(ModelemailBean bean) throws UpdateToDataSourceException {
    try {
      // Every mapped column is overwritten from the bean, not only the changed ones. A WHERE
      // clause that matches no row raises no error, and the bean is returned as given.
      namedParameterJdbcTemplate.update("UPDATE " + "MODELEMAIL" + " SET TYPE = :type, ETAT = :etat, PUBLIC_INTERNE = :publicInterne, NUMERO = :numero, INTITULE = :intitule, CODE_RESPONSABLES = :codeResponsables, OBJET = :objet, CONTENU = :contenu, PIED = :pied, CODE_RUBRIQUE = :codeRubrique, CODE_RATTACHEMENT = :codeRattachement, ID_BANDEAU_BAS = :idBandeauBas, ID_BANDEAU_HAUT = :idBandeauHaut, DIFFUSION_PUBLIC_VISE = :diffusionPublicVise, UTILISATEURS_VISES = :utilisateursVises, FORMAT_ENVOI = :formatEnvoi, ACTION_INSCRIPTION = :actionInscription WHERE ID_MODELE_MAIL = :id",getParameters(bean));
      return bean;
    } catch (DataAccessException dae) {
      throw new UpdateToDataSourceException(String.format("Unable to update MODELEMAIL with id %s", bean.getId()), dae);
    }
  }
  
  public List<ModelemailBean> selectByIdBandeau(long idBandeau) throws DataSourceException {
    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
    try {
      SqlParameterSource params = new MapSqlParameterSource("id",idBandeau);
      // The single :id is bound in both comparisons, so a model matches whether the banner sits at
      // the bottom or the top. For example, idBandeau 7 matches a row with ID_BANDEAU_BAS 7 and
      // ID_BANDEAU_HAUT 3.
      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL WHERE ID_BANDEAU_BAS = :id OR ID_BANDEAU_HAUT = :id",params,rowMapper);
      return result;
    } catch (DataAccessException dae) {
      throw new DataSourceException(String.format("An error occured requesting for MODELEMAIL row with id %s", idBandeau), dae);
    }
  }

  public List<ModelemailBean> selectByIds(List<Long> ids) throws DataSourceException {
    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
    try {
      SqlParameterSource params = new MapSqlParameterSource("ids",ids);
      // NamedParameterJdbcTemplate expands a collection parameter into one placeholder per
      // element, so ids [4, 9] becomes IN (?, ?).
      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL WHERE ID_MODELE_MAIL in (:ids)",params,rowMapper);
      return result;
    } catch (DataAccessException dae) {
      // The ids are joined with commas so the failing request can be read from the message, for
      // example "4,9".
      throw new DataSourceException(String.format("An error occured requesting for MODELEMAIL row with ids %s", StringUtils.join(ids, ",")), dae);
    }
  }

  public List<ModelemailBean> selectByState(String state) throws DataSourceException {
    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
    try {
      SqlParameterSource params = new MapSqlParameterSource("state",state);
      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL WHERE ETAT = :state",params,rowMapper);
      return result;
    } catch (DataAccessException dae) {
      throw new DataSourceException(String.format("An error occured requesting for MODELEMAIL row with state %s", state), dae);
    }
  }

  public List<ModelemailBean> selectByCodeRubrique(String codeRubrique) throws DataSourceException {
    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
    try {
      SqlParameterSource params = new MapSqlParameterSource("codeRubrique",codeRubrique);
      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL WHERE CODE_RUBRIQUE = :codeRubrique",params,rowMapper);
      return result;
    } catch (DataAccessException dae) {
      throw new DataSourceException(String.format("An error occured requesting for MODELEMAIL row with codeRubrique %s", codeRubrique), dae);
    }
  }

  public List<ModelemailBean> selectByCodesRubriques (List<String> codes) throws DataSourceException {
    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
    try {
      SqlParameterSource params = new MapSqlParameterSource("codes",codes);
      // Uses the same collection expansion as selectByIds, applied to CODE_RUBRIQUE; codes ["A",
      // "B"] becomes IN (?, ?).
      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL WHERE CODE_RUBRIQUE in (:codes)",params,rowMapper);
      return result;
    } catch (DataAccessException dae) {
      throw new DataSourceException(String.format("An error occured requesting for MODELEMAIL row with codes in (%s)", StringUtils.join(codes, ",")), dae);
    }
  }
  public List<ModelemailBean> selectAll() {
    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
    try {
      // Runs without a parameter source and sorts by INTITULE, so callers get models in title
      // order.
      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL ORDER BY INTITULE",rowMapper);
      return result;
    } catch (DataAccessException dae) {
      throw new DataSourceException("An error occured requesting for all values of MODELEMAIL", dae);
    }
  }
  public List<ModelemailBean> selectAllWithValidState () {
	    List<ModelemailBean> result = new ArrayList<ModelemailBean>();
	    try {
	      // ETAT is compared with a literal written in the SQL rather than a bound parameter. The
	      // error message is the same as selectAll's, so a log line alone does not tell the two
	      // methods apart.
	      result = namedParameterJdbcTemplate.query("SELECT * FROM MODELEMAIL WHERE ETAT = '' ORDER BY INTITULE",rowMapper);
	      return result;
	    } catch (DataAccessException dae) {
	      throw new DataSourceException("An error occured requesting for all values of MODELEMAIL", dae);
	    }
	  }

  @Override
   public ModelemailBean getById (Long id) throws DataSourceException {
     ModelemailBean result = null;
     // Catch order matters: EmptyResultDataAccessException is a subclass of
     // IncorrectResultSizeDataAccessException, and both extend DataAccessException, so the
     // narrower handlers must come first. No row and more than one row both leave result null;
     // only other database errors propagate.
     try {
       SqlParameterSource namedParameters = new MapSqlParameterSource("id", id);
       // The table name comes from the constructor and is backtick-quoted. The query uses the T1
       // alias for the id comparison.
       result = namedParameterJdbcTemplate.queryForObject(String.format("select * from `%1$s` T1 WHERE T1.ID_MODELE_MAIL = :id", tableName), namedParameters, rowMapper);

     } catch (EmptyResultDataAccessException e) {
       // Logged only at debug level. The caller sees null and must check for it.
       LOG.debug(String.format("empty resultset size for id  %d on table %s", id, tableName));

     } catch (IncorrectResultSizeDataAccessException e) {
       // Several rows sharing one id are logged at info level, and null is still returned rather
       // than any of the rows.
       LOG.info(String.format("incorrect resultset size for id  %d on table %s", id, tableName));

     } catch (DataAccessException dae) {
       throw new DataSourceException(String.format("An error occured retrieving object with id %d from table %s", id, tableName), dae);
     }

     return result;
   }

  @Override
   public void delete(Long id) throws DeleteFromDataSourceException {
     try {
       SqlParameterSource namedParameters = new MapSqlParameterSource("id", id);
       // The affected-row count is not checked, so deleting an id that does not exist completes
       // without an exception.
       namedParameterJdbcTemplate.update(String.format("delete from `%1$s` WHERE ID_MODELE_MAIL = :id", tableName), namedParameters);
     } catch (DataAccessException dae) {
       throw new DeleteFromDataSourceException(String.format("An error occured during deletion of row with id %d from table \"%s\"", id, tableName), dae);
     }
   }
   
}
