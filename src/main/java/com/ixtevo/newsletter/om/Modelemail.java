/*
 * Wraps a ModelemailBean and keeps every model field in the inherited persistenceBean, with
 * getters and setters that only forward to it. The content field holds a flat run of
 * "[paragraphe;ligne;colonne;largeur]text[/paragraphe]" blocks. getParagraphes parses that string
 * into ParagrapheBean objects, and setParagraphes validates a list of them and writes the string
 * back, so edits go through one and then the other. select turns search criteria into a RequeteSQL
 * passed to the inherited select. Static helpers read a file named by a property, list models
 * aimed at a user, validate e-mail addresses and report activity from a shared timestamp.
 */
package com.ixtevo.newsletter.om;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.database.OMContext;
import com.jaldavex.jtf.exception.ErreurApplicative;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.dao.impl.ModelemailDAO;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.ixtevo.newsletter.util.ModeleMailThread;
import com.ixtevo.newsletter.util.NewsletterUtil;
import com.calrafen.cms.objetspartages.annotation.GetterAnnotation;
import com.calrafen.cms.objetspartages.annotation.SetterAnnotation;
import com.drarinor.mediatheque.UsingLibelleMedia;
import com.drarinor.objetspartages.bean.UtilisateurBean;
import com.drarinor.objetspartages.om.AbstractOm;
import com.drarinor.objetspartages.om.ParagrapheBean;
import com.drarinor.objetspartages.om.Utilisateur;
import com.drarinor.objetspartages.services.ServiceGroupeUtilisateur;
import com.drarinor.utils.ContexteUtil;
import com.drarinor.utils.EscapeString;
import com.drarinor.utils.UnivWebFmt;
import com.drarinor.utils.sql.Operateur;
import com.drarinor.utils.sql.RequeteSQL;
import com.drarinor.utils.sql.clause.ClauseOrderBy;
import com.drarinor.utils.sql.clause.ClauseWhere;
import com.drarinor.utils.sql.criterespecifique.ConditionHelper;
import com.drarinor.utils.sql.operande.TypeOperande;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class Modelemail.
 */
public class Modelemail extends AbstractOm<ModelemailBean, ModelemailDAO> implements Cloneable, UsingLibelleMedia {

    /**
     * Compiled once when the class loads; any exception from compiling is swallowed, which would
     * leave the field null.
     */
    public static Pattern _patternCSS;

    static {
        try {
            _patternCSS = Pattern.compile("\\s");
        } catch (Exception ignore) {
        }
    }

    /**
     * Millisecond timestamp shared by all instances and all threads through the static field.
     * setLastInjection writes it and estActif reads it. It starts at 0, so estActif returns false
     * until a recent time is set.
     */
    private static long lastInjection = 0;

    /** The date purge. */
    private Date datePurge;

    /**
     * *************************************************************************
     * Liste des utilisateurs résultant des critères pour les récupérer
     * ************************************************************************
     */
    private ArrayList<String> listeDestinatairesFinaux = null;

    /**
     * Resolves the key through NewsletterUtil.getProperty to a file path and reads the whole file
     * into a byte array sized from File.length. The bytes are decoded with the platform default
     * charset. When the property lookup returns null, it returns an empty string and opens no
     * file. Failures to open or read the file propagate to the caller.
     */
    public static String lireFichierNewsLetter(String _fichier) throws Exception {
        String _fichierFinNewsletter = NewsletterUtil.getProperty(_fichier);
        String res = "";
        if (_fichierFinNewsletter != null) {
            File f = new File(_fichierFinNewsletter);
            InputStream is = new FileInputStream(f);
            long length = f.length();
            byte[] bytes = new byte[(int) length];
            is.read(bytes);
            is.close();
            res = new String(bytes);
        }
        return res;
    }

    /**
     * Unwraps the Utilisateur to its persistence bean and delegates to the bean overload, passing
     * the context along.
     */
    @Deprecated
    public static ArrayList<Long> getListeModelesParUtilisateur(OMContext _ctx, Utilisateur _u) throws Exception {
        return getListeModelesParUtilisateur(_ctx,_u.getPersistenceBean());
    }

    /**
     * Loads every model through the ServiceModelemail bean and fetches the codes of all groups the
     * user belongs to. A model's id is added when the user code is a whole entry of its
     * semicolon-separated targeted-user list. Otherwise it is added when its public diffusion
     * string contains "/" + group + "]" for any of those groups. The direct match and the group
     * loop exclude each other, and the loop breaks on the first hit, so each id is added at most
     * once.
     */
    public static ArrayList<Long> getListeModelesParUtilisateur(final OMContext ctx, final UtilisateurBean user) throws Exception {
        ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
        List<ModelemailBean> allMail = serviceModelemail.getAll();
        ArrayList<Long> listeModeles = new ArrayList<>();
        String codeUtilisateur = user.getCode();
        ServiceGroupeUtilisateur serviceGroupeUtilisateur = ApplicationContextManager.getCoreContextBean("serviceGroupeUtilisateur", ServiceGroupeUtilisateur.class);
        Collection<String> vGroupesUtilisateur = serviceGroupeUtilisateur.getAllGroupsCodesByUserCode(user.getCode());
        for (ModelemailBean bean : allMail) {
            String listeUtilisateursVises = bean.getUtilisateursVises();
            // The four tests cover a list equal to the code and the code as last, first or middle
            // entry. For user "abc", the lists "abc", "d;abc", "abc;d" and "d;abc;e" match, while
            // "xabc;d" does not because no test sees a whole entry.
            if (StringUtils.isNotEmpty(listeUtilisateursVises) &&
                ((listeUtilisateursVises.equals(codeUtilisateur)
                    || listeUtilisateursVises.endsWith(";" + codeUtilisateur)
                    || listeUtilisateursVises.startsWith(codeUtilisateur + ";")
                    || listeUtilisateursVises.contains(";" + codeUtilisateur + ";")))) {
                listeModeles.add(bean.getIdModelemail());
            } else {
                String listeGroupesVises = bean.getDiffusionPublicVise();
                // Group matching runs only when the user has at least one group and the diffusion
                // string is not empty. For example, groups {G1} and diffusion "[x/G1]" match
                // through the substring "/G1]".
                if (vGroupesUtilisateur.size() > 0 && !"".equals(listeGroupesVises)) {
                    for (String codeGroupeCourant : vGroupesUtilisateur) {
                        if (listeGroupesVises.contains("/" + codeGroupeCourant + "]")) {
                            listeModeles.add(bean.getIdModelemail());
                            break;
                        }
                    }
                }
            }
        }
        return listeModeles;
    }

    /**
     * Returns true only while the current time is at most 10,000 ms past lastInjection. With
     * lastInjection = 1,000,000, the result is true at 1,010,000 because the check is strictly
     * greater than, and false at 1,010,001.
     */
    public static boolean estActif() {
        boolean res = true;
        if (System.currentTimeMillis() > lastInjection + 10000) {
            res = false;
        }
        return res;

    }

    /**
     * Null returns false. Otherwise the address must be accepted by the InternetAddress
     * constructor, where an AddressException means false, and must also pass hasNameAndDomain. For
     * example, "a@b" parses but is rejected because its domain has no dot.
     */
    public static boolean isValidEmailAddress(String aEmailAddress) {
        if (aEmailAddress == null) {
            return false;
        }
        boolean result = true;
        try {
            new InternetAddress(aEmailAddress);
            if (!hasNameAndDomain(aEmailAddress)) {
                result = false;
            }
        } catch (AddressException ex) {
            result = false;
        }
        return result;
    }

    private static boolean hasNameAndDomain(String aEmailAddress) {
        String[] tokens = aEmailAddress.split("@");
        return tokens.length == 2 && textHasContent(tokens[0]) && textHasContent(tokens[1]) && tokens[1].contains(".") && !aEmailAddress.contains(";") && !aEmailAddress.contains(" ");
    }

    public static boolean textHasContent(String aText) {
        // Trimming removes leading and trailing whitespace, so " \t " counts as having no content
        // while " x " counts as having content.
        return (aText != null && aText.trim().length() > 0);
    }

    public static void setLastInjection(long lastInjection) {
        // Writing this static field changes what estActif returns for every caller in the JVM.
        Modelemail.lastInjection = lastInjection;
    }

    /**
     * Constructeur.
     */
    public Modelemail() {
        super();
    }

    /**
     * The body is empty, so the context given here is not stored anywhere.
     */
    @Deprecated
    public void setCtx(OMContext ctx) {
    }

    /**
     * Clone.
     *
     * @return the object
     */
    @Override
    public Modelemail clone() throws CloneNotSupportedException {
        return (Modelemail) super.clone();
    }

    /**
     * initialisation de l'objet.
     */
    public void init() {
        // Resets every persisted field: strings become empty, the id and both banner ids become 0,
        // and formatEnvoi and publicInterne become "0". The listeDestinatairesFinaux and datePurge
        // fields are not touched.
        setIdModelemail(0L);
        setType("");
        setIntitule("");
        setObjet("");
        setContenu("");
        setPied("");
        setCodeRubrique("");
        setCodeRattachement("");
        setCodeResponsables("");
        setFormatEnvoi("0");
        setIdBandeauBas(0L);
        setIdBandeauHaut(0L);
        setDiffusionPublicVise("");
        setUtilisateursVises("");
        setEtat("");
        setPublicInterne("0");
        setNumero("");
        setActionInscription("");
    }

    /**
     * lance un thread d'envoi du mailing.
     */
    public void envoyerMailing() {
        // Hands the current persistence bean to a ModeleMailThread and starts it on a new thread.
        // The method returns right away without waiting for the sending to finish.
        Thread thread = new Thread(new ModeleMailThread(persistenceBean));
        thread.start();
    }

    /**
     * *************************************************************************
     * Methodes utilitaires
     * ************************************************************************
     */

    /**
     * Renvoie la liste des paragraphes extraits du contenu.
     *
     * @return the paragraphes
     */
    public Vector<ParagrapheBean> getParagraphes() {
        // For each "[paragraphe" found, the text between '[' and the next ']' is split on ';'.
        // Token 0 is the tag word, and tokens 1 to 3 are parsed as ligne, colonne and largeur, so
        // a non-numeric value throws NumberFormatException. For example,
        // "[paragraphe;1;2;50]Hi[/paragraphe]" gives ligne 1, colonne 2, largeur 50 and contenu
        // "Hi".
        Vector<ParagrapheBean> listeParagraphes = new Vector<>();
        String texte = getContenu();
        int indexDebutMotCle = -1;
        int indexFinParagraphe = 0;
        int indexTexte = 0;
        // The loop ends when no "[paragraphe" occurs at or after indexTexte.
        while ((indexDebutMotCle = texte.indexOf("[paragraphe", indexTexte)) != -1) {
            ParagrapheBean paragraphe = new ParagrapheBean();
            int indexFinMotCle = texte.indexOf(']', indexDebutMotCle);
            if (indexFinMotCle != -1) {
                String contenuTag = texte.substring(indexDebutMotCle + 1, indexFinMotCle);
                StringTokenizer st = new StringTokenizer(contenuTag, ";");
                int indiceToken = 0;
                while (st.hasMoreTokens()) {
                    String itemTag = st.nextToken();
                    if (indiceToken == 1) {
                        paragraphe.setLigne(Integer.parseInt(itemTag));
                    }
                    if (indiceToken == 2) {
                        paragraphe.setColonne(Integer.parseInt(itemTag));
                    }
                    if (indiceToken == 3) {
                        paragraphe.setLargeur(Integer.parseInt(itemTag));
                    }
                    indiceToken++;
                }
                // The paragraph body runs from just after ']' to the next "[/paragraphe]". A tag
                // with no closing ']' or no closing tag adds nothing to the result.
                indexFinParagraphe = texte.indexOf("[/paragraphe]", indexDebutMotCle);
                if (indexFinParagraphe != -1) {
                    paragraphe.setContenu(texte.substring(indexFinMotCle + 1, indexFinParagraphe));
                    listeParagraphes.add(paragraphe);
                }
            }
            // on positionne le parseur au niveau de la fin du paragraphe
            // (on ajoute la
            // taille du mot clé de fermeture), ou après une balise ouvrante sans fin
            indexTexte = Math.max(indexFinParagraphe, indexDebutMotCle) + 12;
        }
        return listeParagraphes;
    }

    /**
     * Sets the paragraphes.
     *
     * @param listeParagraphes
     *            the new paragraphes
     *
     * @throws Exception
     *             the exception
     */
    public void setParagraphes(Vector<ParagrapheBean> listeParagraphes) throws Exception {
        // remise en ordre des paragraphes pour composer la balise contenu
        TreeMap<Integer, TreeMap<Integer, ParagrapheBean>> listeLigne = new TreeMap<>();
        TreeMap<Integer, ParagrapheBean> listeColonne = null;
        // Paragraphs are grouped by ligne, then by colonne, in TreeMaps, so the output is ordered
        // by ascending ligne and then ascending colonne, whatever the input order.
        for (ParagrapheBean paragraphe : listeParagraphes) {
            // recherche de la colonne à partir du numéro de ligne
            listeColonne = listeLigne.get(paragraphe.getLigne());
            if (listeColonne == null) {
                listeColonne = new TreeMap<>();
                listeLigne.put(paragraphe.getLigne(), listeColonne);
            }
            // Two paragraphs with the same ligne and colonne make the method throw
            // ErreurApplicative before setContenu runs, so the stored content stays unchanged.
            if (listeColonne.containsKey(paragraphe.getColonne())) {
                throw new ErreurApplicative("Ce paragraphe existe déjà, vérifiez les numéros de ligne et colonne.");
            }
            // Adds the widths already placed on this line to the new paragraph's width. For
            // example, 60 and 40 total 100 and pass, but adding a third paragraph of width 10
            // gives 110 and throws.
            int largeurLigne = paragraphe.getLargeur();
            if (!listeColonne.isEmpty()) {
                for (ParagrapheBean col : listeColonne.values()) {
                    largeurLigne += col.getLargeur();
                }
            }
            if (largeurLigne > 100) {
                throw new ErreurApplicative("La largeur de la ligne " + paragraphe.getLigne() + " dépasse 100%.");
            }
            listeColonne.put(paragraphe.getColonne(), paragraphe);
        }
        // Rebuilds each paragraph in the same tag format that getParagraphes parses, so parsing
        // the written content gives back the same ligne, colonne, largeur and text.
        StringBuilder contenu = new StringBuilder(4096);
        Collection<TreeMap<Integer, ParagrapheBean>> keyLignes = listeLigne.values();
        for (TreeMap<Integer, ParagrapheBean> ligne : keyLignes) {
            for (ParagrapheBean paragraphe : ligne.values()) {
                contenu.append("[paragraphe;").append(paragraphe.getLigne()).append(";").append(paragraphe.getColonne())
                    .append(";").append(paragraphe.getLargeur()).append("]").append(paragraphe.getContenu())
                    .append("[/paragraphe]");
            }
        }
        // Reached only when every paragraph passed both checks; this replaces the whole previous
        // content.
        setContenu(contenu.toString());
    }

    public ArrayList<String> getDestinatairesFinaux() {
        // Null until setDestinatairesFinaux is called; the setter stores the list reference it
        // receives.
        return listeDestinatairesFinaux;
    }

    public void setDestinatairesFinaux(ArrayList<String> listeUtilisateurs) {
        this.listeDestinatairesFinaux = listeUtilisateurs;
    }

    public Date getDatePurge() {
        return datePurge;
    }

    public void setDatePurge(Date _datePurge) {
        this.datePurge = _datePurge;
    }

    /**
     * Passes 0 and blank strings for every other criterion, so only the ETAT condition filters,
     * with results sorted by INTITULE ascending.
     */
    public int selectParEtat(String _etat) throws Exception {
        return select(0L, "", "", "", _etat, "", "");
    }

    public int select(Long idModelemail, String intitule, String codeResponsable, String type, String etat, String codeRubrique, String codeRattachement) throws Exception {
        // Each criterion is added to the WHERE clause only when given; for the responsible, type,
        // attachment and section criteria, "0000" also means no filter. The ETAT condition is
        // added unconditionally, and results are always sorted by INTITULE ascending.
        RequeteSQL requeteSelect = new RequeteSQL();
        ClauseWhere where = new ClauseWhere();
        ClauseOrderBy orderBy = new ClauseOrderBy("INTITULE", ClauseOrderBy.SensDeTri.ASC);
        // An id of 0 means no id filter; a non-zero id is set as the first condition and the
        // others are joined with and.
        if (idModelemail != 0L) {
            where.setPremiereCondition(ConditionHelper.egal("ID_MODELE_MAIL", idModelemail, TypeOperande.LONG));
        }
        if (StringUtils.isNotEmpty(intitule)) {
            where.and(ConditionHelper.rechercheMots("INTITULE", intitule));
        }
        // The escaped code is placed in the REGEXP pattern '(^|.*;)code($|;.*)', which matches
        // only a whole semicolon-separated entry of CODE_RESPONSABLES. For example, "abc" matches
        // "x;abc;y" but not "xabc".
        if (StringUtils.isNotEmpty(codeResponsable) && !"0000".equals(codeResponsable)) {
            codeResponsable = EscapeString.escapeSql(codeResponsable);
            where.and(ConditionHelper.genericConditionSurColonne("CODE_RESPONSABLES", "'(^|.*;)" + codeResponsable + "($|;.*)'", TypeOperande.NON_ECHAPABLE, Operateur.REGEXP));
        }
        if (StringUtils.isNotEmpty(type) && !"0000".equals(type)) {
            where.and(ConditionHelper.egalVarchar("TYPE", type));
        }
        if (StringUtils.isNotEmpty(codeRattachement) && !"0000".equals(codeRattachement)) {
            where.and(ConditionHelper.getConditionStructure("CODE_RATTACHEMENT", codeRattachement));
        }
        if (StringUtils.isNotEmpty(codeRubrique) && !"0000".equals(codeRubrique)) {
            where.and(ConditionHelper.getConditionRubrique("CODE_RUBRIQUE", codeRubrique));
        }
        where.and(ConditionHelper.egalVarchar("ETAT", etat));
        requeteSelect.where(where).orderBy(orderBy);

        // Returns the int given by the inherited select for the formatted query string.
        return select(requeteSelect.formaterRequete());
    }

    @Deprecated
    public String getFormatedPied() throws Exception {
        // Formats the footer as HTML using the current univ context from ContexteUtil.
        return UnivWebFmt.formaterEnHTML(ContexteUtil.getContexteUniv(), getPied());
    }

    @Override
    public List<String> getCodesLibelleMedia() {
        // Returns a fixed single-entry list holding the code "0103".
        return Collections.singletonList("0103");
    }

    @Override
    public void checkCodesLibelleMedia(final long idMedia) throws ErreurApplicative {
        // Fetches the ServiceModelemail bean from the "newsletter" context and leaves the whole
        // check to it; any ErreurApplicative it throws passes through.
        ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
        serviceModelemail.checkCodesLibelleMedia(idMedia);
    }

    /**
     * @return the idModelemail
     */
    public Long getIdModelemail() {
        // This accessor and the ones below keep no state of their own; they read and write the
        // persistenceBean directly.
        return persistenceBean.getId();
    }

    /**
     * @param idModeleMail
     *            the idModelemail to set
     */
    public void setIdModelemail(final Long idModeleMail) {
        persistenceBean.setId(idModeleMail);
    }

    /**
     * @return the type
     */
    public String getType() {
        return persistenceBean.getType();
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        persistenceBean.setType(type);
    }

    /**
     * @return the etat
     */
    public String getEtat() {
        return persistenceBean.getEtat();
    }

    /**
     * @param etat
     *            the etat to set
     */
    public void setEtat(String etat) {
        persistenceBean.setEtat(etat);
    }

    /**
     * @return the public_interne
     */
    public String getPublicInterne() {
        return persistenceBean.getPublicInterne();
    }

    /**
     * @param public_interne
     *            the publicInterne to set
     */
    public void setPublicInterne(String public_interne) {
        persistenceBean.setPublicInterne(public_interne);
    }

    /**
     * @return the numero
     */
    public String getNumero() {
        return persistenceBean.getNumero();
    }

    /**
     * @param numero
     *            the numero to set
     */
    public void setNumero(String numero) {
        persistenceBean.setNumero(numero);
    }

    /**
     * @return the intitule
     */
    public String getIntitule() {
        return persistenceBean.getIntitule();
    }

    /**
     * @param intitule
     *            the intitule to set
     */
    public void setIntitule(String intitule) {
        persistenceBean.setIntitule(intitule);
    }

    /**
     * @return the codeResponsables
     */
    public String getCodeResponsables() {
        return persistenceBean.getCodeResponsables();
    }

    /**
     * @param codeResponsables
     *            the codeResponsables to set
     */
    public void setCodeResponsables(String codeResponsables) {
        persistenceBean.setCodeResponsables(codeResponsables);
    }

    /**
     * @return the objet
     */
    public String getObjet() {
        return persistenceBean.getObjet();
    }

    /**
     * @param objet
     *            the objet to set
     */
    public void setObjet(String objet) {
        persistenceBean.setObjet(objet);
    }

    /**
     * @return the contenu
     */
    public String getContenu() {
        return persistenceBean.getContenu();
    }

    /**
     * @param contenu
     *            the contenu to set
     */
    public void setContenu(String contenu) {
        persistenceBean.setContenu(contenu);
    }

    /**
     * @return the pied
     */
    public String getPied() {
        return persistenceBean.getPied();
    }

    /**
     * @param pied
     *            the pied to set
     */
    public void setPied(String pied) {
        persistenceBean.setPied(pied);
    }

    /**
     * @return the codeRubrique
     */
    public String getCodeRubrique() {
        return persistenceBean.getCodeRubrique();
    }

    /**
     * @param codeRubrique
     *            the codeRubrique to set
     */
    public void setCodeRubrique(String codeRubrique) {
        persistenceBean.setCodeRubrique(codeRubrique);
    }

    /**
     * @return the codeRattachement
     */
    public String getCodeRattachement() {
        return persistenceBean.getCodeRattachement();
    }

    /**
     * @param codeRattachement
     *            the codeRattachement to set
     */
    public void setCodeRattachement(String codeRattachement) {
        persistenceBean.setCodeRattachement(codeRattachement);
    }

    /**
     * Both banner id getters and setters carry the isIdMedia = true flag in their annotations,
     * unlike the other accessors.
     */
    @GetterAnnotation(isIdMedia = true)
    public Long getIdBandeauBas() {
        return persistenceBean.getIdBandeauBas();
    }

    @SetterAnnotation(isIdMedia = true)
    public void setIdBandeauBas(Long idBandeauBas) {
        persistenceBean.setIdBandeauBas(idBandeauBas);
    }

    @GetterAnnotation(isIdMedia = true)
    public Long getIdBandeauHaut() {
        return persistenceBean.getIdBandeauHaut();
    }

    @SetterAnnotation(isIdMedia = true)
    public void setIdBandeauHaut(Long idBandeauHaut) {
        persistenceBean.setIdBandeauHaut(idBandeauHaut);
    }

    /**
     * @return the diffusionPublicVise
     */
    public String getDiffusionPublicVise() {
        return persistenceBean.getDiffusionPublicVise();
    }

    /**
     * @param diffusionPublicVise
     *            the diffusionPublicVise to set
     */
    public void setDiffusionPublicVise(String diffusionPublicVise) {
        persistenceBean.setDiffusionPublicVise(diffusionPublicVise);
    }

    /**
     * Semicolon-separated user codes that getListeModelesParUtilisateur matches against whole
     * entries.
     */
    public String getUtilisateursVises() {
        return persistenceBean.getUtilisateursVises();
    }

    public void setUtilisateursVises(String utilisateursVises) {
        persistenceBean.setUtilisateursVises(utilisateursVises);
    }

    /**
     * @return the formatEnvoi
     */
    public String getFormatEnvoi() {
        // init sets this to "0".
        return persistenceBean.getFormatEnvoi();
    }

    /**
     * @param formatEnvoi
     *            the formatEnvoi to set
     */
    public void setFormatEnvoi(String formatEnvoi) {
        persistenceBean.setFormatEnvoi(formatEnvoi);
    }

    /**
     * @return the actionInscription
     */
    public String getActionInscription() {
        return persistenceBean.getActionInscription();
    }

    /**
     * @param actionInscription
     *            the actionInscription to set
     */
    public void setActionInscription(String actionInscription) {
        // init sets this to an empty string.
        persistenceBean.setActionInscription(actionInscription);
    }
}
