/*
 * Deletes the MODELEMAIL rows whose CODE_RUBRIQUE is among the given codes, using a DELETE whose
 * WHERE clause is built by ConditionHelper.in. The connection comes from a new ContexteDao that is
 * closed in finally, after try-with-resources has already closed the statement.
 */
package com.ixtevo.newsletter.service.impl.beandeletion;

import com.calrafen.extension.module.service.ServiceBeanDeletion;
import com.drarinor.utils.ContexteDao;
import com.drarinor.utils.sql.criterespecifique.ConditionHelper;

import java.sql.PreparedStatement;
import java.util.Collection;

public class ServiceBeanDeletionNewsletter implements ServiceBeanDeletion {

    private static final String DELETE_WHERE_CODE_IN = "DELETE FROM MODELEMAIL WHERE ";

    @Override
    public void deleteByRubrique(final Collection<String> codesRubrique, final String... params) throws Exception {
        ContexteDao ctx = new ContexteDao();
        String reqDeleteRessource = DELETE_WHERE_CODE_IN + ConditionHelper.in("CODE_RUBRIQUE", codesRubrique).formaterCondition();
        try(PreparedStatement stmt = ctx.getConnection().prepareStatement(reqDeleteRessource)) {
            stmt.executeUpdate();
        } finally {
            ctx.close();
        }
    }
}
