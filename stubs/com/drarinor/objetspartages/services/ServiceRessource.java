// Stand-in for the host's resource service (core bean serviceRessource), on the stand-in table
// RESSOURCE.
package com.drarinor.objetspartages.services;

import com.drarinor.objetspartages.bean.RessourceBean;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class ServiceRessource {

    private JdbcTemplate jdbc;

    public void setDataSource(DataSource dataSource) {
        jdbc = new JdbcTemplate(dataSource);
    }

    /** The resources of this parent code (such as "12,TYPE=NEWSLETTER"), ordered by the column. */
    public List<RessourceBean> getFilesOrderBy(String codeParent, String orderBy) {
        return jdbc.query("SELECT ID_RESSOURCE AS ID, ID_MEDIA, CODE_PARENT FROM RESSOURCE WHERE CODE_PARENT = ? ORDER BY " + orderBy,
            new BeanPropertyRowMapper<>(RessourceBean.class), codeParent);
    }
}
