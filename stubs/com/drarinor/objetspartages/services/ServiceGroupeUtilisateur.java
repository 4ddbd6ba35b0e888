// Stand-in for the host's group membership service (core bean serviceGroupeUtilisateur), on the
// stand-in table GROUPEUTILISATEUR.
package com.drarinor.objetspartages.services;

import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class ServiceGroupeUtilisateur {

    private JdbcTemplate jdbc;

    public void setDataSource(DataSource dataSource) {
        jdbc = new JdbcTemplate(dataSource);
    }

    /** The codes of the user's groups, in a collection the caller may change. */
    public Collection<String> getAllGroupsCodesByUserCode(String codeUtilisateur) {
        return new ArrayList<>(jdbc.queryForList("SELECT CODE_GROUPE FROM GROUPEUTILISATEUR WHERE CODE_UTILISATEUR = ? ORDER BY CODE_GROUPE", String.class, codeUtilisateur));
    }

    /** The user's groups become exactly these. */
    public void setGroupsForUser(String codeUtilisateur, Collection<String> codesGroupes) {
        jdbc.update("DELETE FROM GROUPEUTILISATEUR WHERE CODE_UTILISATEUR = ?", codeUtilisateur);
        for (String codeGroupe : codesGroupes) {
            jdbc.update("INSERT INTO GROUPEUTILISATEUR (CODE_UTILISATEUR, CODE_GROUPE) VALUES (?, ?)", codeUtilisateur, codeGroupe);
        }
    }
}
