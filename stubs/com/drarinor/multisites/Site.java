// Stand-in for the host's Site: finds the site of a rubrique (stand-in table SITE).
package com.drarinor.multisites;

import com.jaldavex.jtf.core.ApplicationContextManager;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public final class Site {

    private Site() {
    }

    /** The site whose home rubrique is this code; null when none is. */
    public static InfosSite determinerSiteRubrique(String codeRubrique) {
        List<InfosSite> sites = new JdbcTemplate(ApplicationContextManager.getCoreContextBean("dataSource", DataSource.class)).query(
            "SELECT ALIAS, INTITULE, CODE_RUBRIQUE FROM SITE WHERE CODE_RUBRIQUE = ?", (rs, i) -> {
                InfosSite site = new InfosSite();
                site.setAlias(rs.getString(1));
                site.setIntitule(rs.getString(2));
                site.setCodeRubrique(rs.getString(3));
                return site;
            }, codeRubrique);
        return sites.isEmpty() ? null : sites.get(0);
    }
}
