// Stand-in for the host's user service (core bean serviceUtilisateur): users in the stand-in
// table UTILISATEUR, groups in GROUPEDSI and GROUPEUTILISATEUR.
package com.drarinor.objetspartages.services;

import com.drarinor.objetspartages.bean.UtilisateurBean;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class ServiceUser {

    private static final String SELECT = "SELECT ID_UTILISATEUR AS ID, CODE, NOM, ADRESSE_MAIL, MOT_DE_PASSE, CODE_LDAP, FORMAT_ENVOI FROM UTILISATEUR";

    private final BeanPropertyRowMapper<UtilisateurBean> rowMapper = new BeanPropertyRowMapper<>(UtilisateurBean.class);

    private NamedParameterJdbcTemplate jdbc;

    public void setDataSource(DataSource dataSource) {
        jdbc = new NamedParameterJdbcTemplate(dataSource);
    }

    public List<UtilisateurBean> getAll() {
        return jdbc.query(SELECT + " ORDER BY ID_UTILISATEUR", rowMapper);
    }

    /** Null when no user has this code. */
    public UtilisateurBean getByCode(String code) {
        List<UtilisateurBean> users = jdbc.query(SELECT + " WHERE CODE = :code", new MapSqlParameterSource("code", code), rowMapper);
        return users.isEmpty() ? null : users.get(0);
    }

    /** The users of this address; a null or blank code means any code. */
    public List<UtilisateurBean> getByMailAndCode(String adresseMail, String code) {
        MapSqlParameterSource params = new MapSqlParameterSource("mail", adresseMail).addValue("code", code);
        return jdbc.query(SELECT + " WHERE ADRESSE_MAIL = :mail" + (StringUtils.isBlank(code) ? "" : " AND CODE = :code") + " ORDER BY ID_UTILISATEUR", params, rowMapper);
    }

    /** Inserts a user without id (the bean gets it), else updates it. */
    public void saveUtilisateur(UtilisateurBean user) {
        BeanPropertySqlParameterSource params = new BeanPropertySqlParameterSource(user);
        if (user.getId() == null || user.getId() == 0L) {
            KeyHolder keyHolder = new GeneratedKeyHolder();
            jdbc.update("INSERT INTO UTILISATEUR (CODE, NOM, ADRESSE_MAIL, MOT_DE_PASSE, CODE_LDAP, FORMAT_ENVOI) VALUES (:code, :nom, :adresseMail, :motDePasse, :codeLdap, :formatEnvoi)", params, keyHolder);
            user.setId(keyHolder.getKey().longValue());
        } else {
            jdbc.update("UPDATE UTILISATEUR SET CODE = :code, NOM = :nom, ADRESSE_MAIL = :adresseMail, MOT_DE_PASSE = :motDePasse, CODE_LDAP = :codeLdap, FORMAT_ENVOI = :formatEnvoi WHERE ID_UTILISATEUR = :id", params);
        }
    }

    public void delete(Long id) {
        jdbc.update("DELETE FROM UTILISATEUR WHERE ID_UTILISATEUR = :id", new MapSqlParameterSource("id", id));
    }

    /** True when one of the groups is this group or one of its sub-groups, at any depth. */
    public boolean appartientAGroupeOuSousGroupes(String codeGroupe, List<String> codesGroupes) {
        for (String code : codesGroupes) {
            while (StringUtils.isNotEmpty(code)) {
                if (code.equals(codeGroupe)) {
                    return true;
                }
                List<String> peres = jdbc.queryForList("SELECT CODE_GROUPE_PERE FROM GROUPEDSI WHERE CODE = :code", new MapSqlParameterSource("code", code), String.class);
                code = peres.isEmpty() ? null : peres.get(0);
            }
        }
        return false;
    }
}
