/*
 * Service layer for mail models: simple CRUD and selection calls go straight to the injected
 * ModelemailDAO, while select assembles a filtered SQL query itself and
 * getListeModelesParUtilisateur filters all models in memory against a user's code and groups.
 * checkCodesLibelleMedia guards media deletion, and envoyerMailing hands a model to a background
 * thread. The DAO setter must run before any data method is used.
 */
package com.ixtevo.newsletter.service;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.exception.ErreurApplicative;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.dao.impl.ModelemailDAO;
import com.ixtevo.newsletter.util.ModeleMailThread;
import com.drarinor.objetspartages.bean.UtilisateurBean;
import com.drarinor.objetspartages.services.ServiceGroupeUtilisateur;
import com.drarinor.utils.EscapeString;
import com.drarinor.utils.sql.Operateur;
import com.drarinor.utils.sql.RequeteSQL;
import com.drarinor.utils.sql.clause.ClauseOrderBy;
import com.drarinor.utils.sql.clause.ClauseWhere;
import com.drarinor.utils.sql.criterespecifique.ConditionHelper;
import com.drarinor.utils.sql.operande.TypeOperande;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ServiceModelemail {

    public static final String ID_BEAN = "serviceModelemail";

    // DAO setter injection
    private ModelemailDAO modelemailDAO;

    public void setModelemailDAO(ModelemailDAO modelemailDAO) {
        this.modelemailDAO = modelemailDAO;
    }

    // Service method
    public void save(ModelemailBean bean) {
        // Null or 0 id means a new model, inserted; otherwise the row is updated.
        if (bean.getId() == null || bean.getId() == 0L) {
            modelemailDAO.add(bean);
        } else {
            modelemailDAO.update(bean);
        }
    }

    public void delete(Long id) {
        modelemailDAO.delete(id);
    }

    public ModelemailBean getById(Long id) {
        return modelemailDAO.getById(id);
    }

    public List<ModelemailBean> getByIds(List<Long> ids) {
        return modelemailDAO.selectByIds(ids);
    }

    public List<ModelemailBean> getByState(String state) {
        return modelemailDAO.selectByState(state);
    }

    public List<ModelemailBean> getByCodeRubrique(String codeRubrique) {
        return modelemailDAO.selectByCodeRubrique(codeRubrique);
    }

    public List<ModelemailBean> getByCodesRubriques(List<String> codes) {
        return modelemailDAO.selectByCodesRubriques(codes);
    }

    public List<ModelemailBean> getAll() {
        return modelemailDAO.selectAll();
    }

    public List<ModelemailBean> getAllWithValidState() {
        return modelemailDAO.selectAllWithValidState();
    }

    public void checkCodesLibelleMedia(long idMedia) throws ErreurApplicative {
        List<ModelemailBean> results = modelemailDAO.selectByIdBandeau(idMedia);
        // Any model using the media as its banner blocks deletion; the message names only the
        // first such model.
        if (results.size() > 0) {
            throw new ErreurApplicative("Impossible de supprimer cette ressource car elle est utilisée en tant que bandeau sur la newsletter : " + results.get(0).getIntitule());
        }
    }

    public void envoyerMailing(ModelemailBean bean) {
        // Each call starts its own unjoined thread and returns at once, so exceptions thrown while
        // sending do not reach the caller.
        Thread thread = new Thread(new ModeleMailThread(bean));
        thread.start();
    }

    public List<ModelemailBean> select(Long idModelemail, String intitule, String codeResponsable, String type, String etat, String codeRubrique, String codeRattachement) throws Exception {
        RequeteSQL requeteSelect = new RequeteSQL();
        ClauseWhere where = new ClauseWhere();
        ClauseOrderBy orderBy = new ClauseOrderBy("INTITULE",ClauseOrderBy.SensDeTri.ASC);
        // The id is unboxed, so callers pass 0 rather than null to skip the id filter.
        if (idModelemail != 0L) {
            where.setPremiereCondition(ConditionHelper.egal("ID_MODELE_MAIL", idModelemail, TypeOperande.LONG));
        }

        if (StringUtils.isNotEmpty(intitule)) {
            where.and(ConditionHelper.rechercheMots("INTITULE",intitule));
        }

        // "0000" works like an empty value here and in the type, attachment and section filters:
        // no condition is added.
        if (StringUtils.isNotEmpty(codeResponsable) && !"0000".equals(codeResponsable)) {
            // The code is escaped by hand because the pattern is built as NON_ECHAPABLE text; the
            // REGEXP matches it as a whole semicolon-separated item, so for code B, "A;B;C" and
            // "B" match but "AB;C" does not.
            codeResponsable = EscapeString.escapeSql(codeResponsable);
            where.and(ConditionHelper.genericConditionSurColonne("CODE_RESPONSABLES", "'(^|.*;)" + codeResponsable + "($|;.*)'", TypeOperande.NON_ECHAPABLE, Operateur.REGEXP));
        }

        if (StringUtils.isNotEmpty(type) && !"0000".equals(type)) {
            where.and(ConditionHelper.egalVarchar("TYPE",type));
        }

        if (StringUtils.isNotEmpty(codeRattachement) && !"0000".equals(codeRattachement)) {
            where.and(ConditionHelper.getConditionStructure("CODE_RATTACHEMENT",codeRattachement));
        }

        if (StringUtils.isNotEmpty(codeRubrique) && !"0000".equals(codeRubrique)) {
            where.and(ConditionHelper.getConditionRubrique("CODE_RUBRIQUE",codeRubrique));
        }

        where.and(ConditionHelper.egalVarchar("ETAT",etat));

        requeteSelect.where(where).orderBy(orderBy);
        return this.modelemailDAO.select(requeteSelect.formaterRequete());
    }

    /**
     * Loads every model and keeps those whose target users or target groups include the given
     * user, each id at most once.
     */
    public List<Long> getListeModelesParUtilisateur(UtilisateurBean user) throws Exception {
        List<ModelemailBean> allMail = getAll();
        ArrayList<Long> listeModeles = new ArrayList<>();
        String listeUtilisateursVises;
        String listeGroupesVises;
        String codeUtilisateur = user.getCode();
        ServiceGroupeUtilisateur serviceGroupeUtilisateur = ApplicationContextManager.getCoreContextBean("serviceGroupeUtilisateur", ServiceGroupeUtilisateur.class);
        Collection<String> groupesUtilisateur = serviceGroupeUtilisateur.getAllGroupsCodesByUserCode(user.getCode());
        String codeGroupeCourant;
        for (ModelemailBean bean : allMail) {
            listeUtilisateursVises = bean.getUtilisateursVises();
            if (!"".equals(listeUtilisateursVises)) {
                // The four tests together match the user code as a whole item of the semicolon
                // list: for user u2, "u1;u2;u3" matches via ";u2;" while "u22" does not.
                if (listeUtilisateursVises.equals(codeUtilisateur) || listeUtilisateursVises.endsWith(";" + codeUtilisateur) || listeUtilisateursVises.startsWith(codeUtilisateur + ";") || listeUtilisateursVises.contains(";" + codeUtilisateur + ";")) {
                    listeModeles.add(bean.getIdModelemail());
                    // Skips the group check so a model matched by user is not added twice.
                    continue;
                }
            }
            listeGroupesVises = bean.getDiffusionPublicVise();
            if (groupesUtilisateur.size() > 0 && !"".equals(listeGroupesVises)) {
                for (Iterator<String> iGroupe = groupesUtilisateur.iterator(); iGroupe.hasNext();) {
                    codeGroupeCourant = iGroupe.next();
                    // A group counts when it appears as "/code]" in the diffusion string; break
                    // stops after the first match, so the id is added once.
                    if (listeGroupesVises.contains("/" + codeGroupeCourant + "]")) {
                        listeModeles.add(bean.getIdModelemail());
                        break;
                    }
                }
            }
        }
        return listeModeles;
    }
}
