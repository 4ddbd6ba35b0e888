/*
 * Reads and writes rows of the MODELEMAIL table through JDBC, holding one row's values in the
 * inherited bean fields. setParam or setCtx must run first to supply the OMContext that provides
 * the connection, and the optional schema prefix. add, update, delete and retrieve each act on the
 * current id with their own statement. select and selectNoCount instead leave an open cursor in
 * _rs, which nextItem reads row by row into the same fields. Because _stmt and _rs are instance
 * state, one instance can follow only one query at a time.
 */
package com.ixtevo.newsletter.sgbd;

import com.jaldavex.jtf.database.OMContext;
import com.ixtevo.newsletter.bean.ModelemailBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Classe de connexion en base de données
 
 * @see ModelemailBean
 */
@Deprecated
public class ModelemailDB extends ModelemailBean {

    private static final long serialVersionUID = -7719329595557505330L;

    /**
     * Schema prefix placed before every table name; setParam makes it either empty or ending with
     * a dot.
     */
    protected transient String qualifier = null;

    /**
     * Source of every connection used here; no method in this class opens or closes the connection
     * itself.
     */
    protected transient OMContext ctx = null;

    /**
     * Statement of the operation in progress; it is set back to null once that operation ends, so
     * no method picks up another's statement.
     */
    private transient PreparedStatement _stmt = null;

    /**
     * Cursor opened by select or selectNoCount and consumed by nextItem, which sets it back to
     * null when the rows run out.
     */
    private transient ResultSet _rs = null;

    /**
     * Insertion d'un enregistrement dans la table MODELEMAIL
     */
    public void add() throws Exception {
        // Holds the generated keys so that finally can close them even when the insert fails.
        ResultSet rs = null;
        try {
            // The column order must match parameter indexes 1 to 18.
            _stmt = getConnection().prepareStatement("INSERT INTO " + qualifier + "MODELEMAIL (" + "ID_MODELE_MAIL" + "  ,   " + "TYPE" + "  ,   " + "ETAT" + "  ,   " + "PUBLIC_INTERNE" + "  ,   " + "NUMERO" + "  ,   " + "INTITULE" + "  ,   " + "CODE_RESPONSABLES" + "  ,   " + "OBJET" + "  ,   " + "CONTENU" + "  ,   " + "PIED" + "  ,   " + "CODE_RUBRIQUE" + "  ,   " + "CODE_RATTACHEMENT" + "  ,   " + "ID_BANDEAU_BAS" + "  ,   " + "ID_BANDEAU_HAUT" + "  ,   " + "DIFFUSION_PUBLIC_VISE" + "  ,   " + "UTILISATEURS_VISES" + "  ,   " + "FORMAT_ENVOI" + "  ,   " + "ACTION_INSCRIPTION" + "  )              VALUES (?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ,?  ) ", Statement.RETURN_GENERATED_KEYS);

            // The current id is sent as is; after the insert it is replaced by the key the
            // database reports.
            _stmt.setObject(1, getIdModelemail(), Types.BIGINT);
            _stmt.setObject(2, getType(), Types.VARCHAR);
            _stmt.setObject(3, getEtat(), Types.VARCHAR);
            _stmt.setObject(4, getPublicInterne(), Types.VARCHAR);
            _stmt.setObject(5, getNumero(), Types.VARCHAR);
            _stmt.setObject(6, getIntitule(), Types.VARCHAR);
            _stmt.setObject(7, getCodeResponsables(), Types.LONGVARCHAR);
            _stmt.setObject(8, getObjet(), Types.VARCHAR);
            _stmt.setObject(9, getContenu(), Types.LONGVARCHAR);
            _stmt.setObject(10, getPied(), Types.LONGVARCHAR);
            _stmt.setObject(11, getCodeRubrique(), Types.VARCHAR);
            _stmt.setObject(12, getCodeRattachement(), Types.VARCHAR);
            // Banner ids are bound as BIGINT; a null Long is sent as SQL NULL.
            _stmt.setObject(13, getIdBandeauBas(), Types.BIGINT);
            _stmt.setObject(14, getIdBandeauHaut(), Types.BIGINT);
            _stmt.setObject(15, getDiffusionPublicVise(), Types.LONGVARCHAR);
            _stmt.setObject(16, getUtilisateursVises(), Types.LONGVARCHAR);
            _stmt.setObject(17, getFormatEnvoi(), Types.VARCHAR);
            _stmt.setObject(18, getActionInscription(), Types.VARCHAR);

            int rowsAffected = _stmt.executeUpdate();
            // Exactly one row must be inserted; zero rows or several rows raise an exception
            // carrying a message code rather than an SQL error.
            if (rowsAffected == 0) {
                throw new Exception("METHOD_AFFCTD_NOROWS");
            }
            if (rowsAffected > 1) {
                throw new Exception("METHOD_AFFCTD_MULTROWS");
            }

            rs = _stmt.getGeneratedKeys();

            // Only the first column of the first generated-key row is read, and it becomes the
            // bean's id.
            rs.next();
            setIdModelemail(rs.getLong(1));

        } catch (SQLException exc) {
            // SQL errors are wrapped in a plain Exception whose message carries the method name
            // and the original error text; the other exceptions thrown above pass through
            // unchanged.
            throw new Exception("ERROR_IN_METHOD add() " + exc);
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (_stmt != null) {
                _stmt.close();
                _stmt = null;
            }
        }
    }

    /**
     * Suppression de l'enregistrement en base de donnees
     */
    public void delete() throws Exception {
        try {
            // Removes the row whose ID_MODELE_MAIL equals the current id, with the same one-row
            // check as add.
            _stmt = getConnection().prepareStatement("DELETE FROM " + qualifier + "MODELEMAIL WHERE              " + "ID_MODELE_MAIL" + " = ? ");
            _stmt.setObject(1, getIdModelemail(), Types.BIGINT);

            int rowsAffected = _stmt.executeUpdate();
            if (rowsAffected == 0) {
                throw new Exception("METHOD_AFFCTD_NOROWS");
            }
            if (rowsAffected > 1) {
                throw new Exception("METHOD_AFFCTD_MULTROWS");
            }

        } catch (SQLException exc) {
            throw new Exception("ERROR_IN_METHOD delete() " + exc);
        } finally {
            if (_stmt != null) {
                _stmt.close();
                _stmt = null;
            }
        }
    }

    /**
     * Methode privee retournant la connexion du contexte
     */
    private Connection getConnection() {
        // Fails with a NullPointerException if neither setParam nor setCtx has run.
        return ctx.getConnection();
    }

    /**
     * Retoune le SQL de base de la requete pour Modelemail
     */
    public String getSQLBaseQuery() {
        // Columns are listed in the order retrieveFromRS reads them, 1 to 18, and the table is
        // aliased T1 so that suffixes passed to select can name T1 columns.
        return "SELECT DISTINCT " + "T1." + "ID_MODELE_MAIL" + " ,  " + "T1." + "TYPE" + " ,  " + "T1." + "ETAT" + " ,  " + "T1." + "PUBLIC_INTERNE" + " ,  " + "T1." + "NUMERO" + " ,  " + "T1." + "INTITULE" + " ,  " + "T1." + "CODE_RESPONSABLES" + " ,  " + "T1." + "OBJET" + " ,  " + "T1." + "CONTENU" + " ,  " + "T1." + "PIED" + " ,  " + "T1." + "CODE_RUBRIQUE" + " ,  " + "T1." + "CODE_RATTACHEMENT" + " ,  " + "T1." + "ID_BANDEAU_BAS" + " ,  " + "T1." + "ID_BANDEAU_HAUT" + " ,  " + "T1." + "DIFFUSION_PUBLIC_VISE" + " ,  " + "T1." + "UTILISATEURS_VISES" + " ,  " + "T1." + "FORMAT_ENVOI" + " ,  " + "T1." + "ACTION_INSCRIPTION" + "          FROM " + qualifier + "MODELEMAIL T1 ";
    }

    /**
     * Renseigne le bean avec les données obtenues par un select de la classe,
     * retourne false s'il n'y a plus d'enregistrements
     */
    public boolean nextItem() throws Exception {
        // Each call moves the shared cursor one row and copies that row into this bean, so the
        // previous row's values are overwritten.
        boolean res = false;

        try {
            // _rs must have been opened by select or selectNoCount; otherwise the call fails, and
            // the failure is reported through the wrapped exception below.
            if (_rs.next()) {
                retrieveFromRS(_rs);
                res = true;
            } else {
                try {
                    // Closing the exhausted cursor also closes its statement, because select and
                    // selectNoCount requested closeOnCompletion.
                    _rs.close();
                } finally {
                    _rs = null;
                }
            }
        } catch (Exception e) {
            // Any failure, an SQL error included, is rethrown with the method name in the message.
            throw new Exception("ERROR_IN_METHOD nextItem() " + e);
        }

        return res;
    }

    /**
     * Renseigne la classe à partir d'un enregistrement de la table MODELEMAIL
     */
    public void retrieve() throws Exception {
        ResultSet rs = null;
        try {
            // Loads the single row for the current id into this bean; if there is no row, the bean
            // is left unchanged.
            _stmt = getConnection().prepareStatement("SELECT              " + "ID_MODELE_MAIL" + ",             " + "TYPE" + ",             " + "ETAT" + ",             " + "PUBLIC_INTERNE" + ",             " + "NUMERO" + ",             " + "INTITULE" + ",             " + "CODE_RESPONSABLES" + ",             " + "OBJET" + ",             " + "CONTENU" + ",             " + "PIED" + ",             " + "CODE_RUBRIQUE" + ",             " + "CODE_RATTACHEMENT" + ",             " + "ID_BANDEAU_BAS" + ",             " + "ID_BANDEAU_HAUT" + ",             " + "DIFFUSION_PUBLIC_VISE" + ",             " + "UTILISATEURS_VISES" + ",             " + "FORMAT_ENVOI" + ",             " + "ACTION_INSCRIPTION" + "         FROM " + qualifier + "MODELEMAIL WHERE              " + "ID_MODELE_MAIL" + " = ? ");
            _stmt.setObject(1, getIdModelemail(), Types.BIGINT);

            rs = _stmt.executeQuery();
            if (!rs.next()) {
                // This Exception is not an SQLException, so it skips the catch below and reaches
                // the caller unwrapped; finally still closes the cursor and the statement.
                throw new Exception("retrieve  : METHOD_NO_RESULTS");
            }

            retrieveFromRS(rs);
        } catch (SQLException exc) {
            throw new Exception("ERROR_IN_METHOD retrieve() " + exc);
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (_stmt != null) {
                _stmt.close();
                _stmt = null;
            }
        }
    }

    /**
     * Méthode privée : récupération des champs d'un enregistrement de la table
     * MODELEMAIL
     */
    private void retrieveFromRS(ResultSet rs) throws Exception {
        try {
            // Indexes follow the column order of both getSQLBaseQuery and the SELECT in retrieve,
            // so a column added to one must be added to all three at the same position.
            setIdModelemail(rs.getLong(1));
            setType(rs.getString(2));
            setEtat(rs.getString(3));
            setPublicInterne(rs.getString(4));
            setNumero(rs.getString(5));
            setIntitule(rs.getString(6));
            setCodeResponsables(rs.getString(7));
            setObjet(rs.getString(8));
            setContenu(rs.getString(9));
            setPied(rs.getString(10));
            setCodeRubrique(rs.getString(11));
            setCodeRattachement(rs.getString(12));
            // getLong returns 0 for an SQL NULL, so a missing banner id is stored as 0 rather than
            // null.
            setIdBandeauBas(rs.getLong(13));
            setIdBandeauHaut(rs.getLong(14));
            setDiffusionPublicVise(rs.getString(15));
            setUtilisateursVises(rs.getString(16));
            setFormatEnvoi(rs.getString(17));
            setActionInscription(rs.getString(18));
        } catch (SQLException exc) {
            throw new Exception("ERROR_IN_METHOD retrieveFromRS() " + exc);
        }
    }

    /**
     * Réalise une requete SQL SELECT à partir d'une condition (suffixe de la
     * requete commencant par WHERE)
     */
    public void selectNoCount(String sqlSuffix) throws Exception {
        try {
            // A null suffix selects every row of the table.
            if (sqlSuffix == null) {
                sqlSuffix = "";
            }
            // The suffix is appended verbatim to the query text, so it must already be valid SQL,
            // such as a clause starting with WHERE.
            _stmt = getConnection().prepareStatement(getSQLBaseQuery() + sqlSuffix);
            // The statement closes with its cursor, when nextItem has read the last row.
            _stmt.closeOnCompletion();
            _rs = _stmt.executeQuery();
        } catch (SQLException exc) {
            if (_stmt != null) {
                _stmt.close();
            }
            throw new Exception("SELECT_FAILED " + exc);
        } finally {
            // _stmt is cleared even on success; from here on, the statement is reachable only
            // through _rs and closes with it.
            _stmt = null;
        }
    }

    /**
     * Réalise une requete SQL SELECT à partir d'une condition (suffixe de la
     * requete commencant par WHERE)
     */
    public int select(String sqlSuffix) throws Exception {
        // Runs two queries with the same suffix: a COUNT(*) whose result is returned, then the
        // base query whose rows stay open in _rs for nextItem.
        int count = 0;
        try {
            if (sqlSuffix == null) {
                sqlSuffix = "";
            }
            // Aliasing the table T1 here, as getSQLBaseQuery does, lets one suffix such as "WHERE
            // T1.ETAT = '1'" serve both queries.
            String query = "SELECT COUNT(*)   FROM " + qualifier + "MODELEMAIL T1 " + sqlSuffix;
            _stmt = getConnection().prepareStatement(query);
            _rs = _stmt.executeQuery();
            _rs.next();
            count = _rs.getInt(1);
            // Closing the count statement closes its result set too.
            _stmt.close();

            query = getSQLBaseQuery() + sqlSuffix;

            _stmt = getConnection().prepareStatement(query);
            // The statement closes with its cursor, when nextItem has read the last row.
            _stmt.closeOnCompletion();
            _rs = _stmt.executeQuery();
        } catch (SQLException exc) {
            if (_stmt != null) {
                _stmt.close();
            }
            throw new Exception("SELECT_FAILED " + exc);
        } finally {
            _stmt = null;
        }
        return count;
    }

    /**
     * These setters assign the inherited fields directly; retrieveFromRS fills the bean through
     * them.
     */
    @Override
    public void setType(String _type) {
        type = _type;
    }

    @Override
    public void setEtat(String _etat) {
        etat = _etat;
    }

    @Override
    public void setPublicInterne(String _public_interne) {
        public_interne = _public_interne;
    }

    @Override
    public void setNumero(String _numero) {
        numero = _numero;
    }

    @Override
    public void setIntitule(String _intitule) {
        intitule = _intitule;
    }

    @Override
    public void setCodeResponsables(String _codeResponsables) {
        codeResponsables = _codeResponsables;
    }

    @Override
    public void setObjet(String _objet) {
        objet = _objet;
    }

    @Override
    public void setContenu(String _contenu) {
        contenu = _contenu;
    }

    @Override
    public void setPied(String _pied) {
        pied = _pied;
    }

    @Override
    public void setCodeRubrique(String _codeRubrique) {
        codeRubrique = _codeRubrique;
    }

    @Override
    public void setCodeRattachement(String _codeRattachement) {
        codeRattachement = _codeRattachement;
    }

    @Override
    public void setIdBandeauBas(Long _idBandeauBas) {
        idBandeauBas = _idBandeauBas;
    }

    @Override
    public void setIdBandeauHaut(Long _idBandeauHaut) {
        idBandeauHaut = _idBandeauHaut;
    }

    @Override
    public void setDiffusionPublicVise(String _diffusionPublicVise) {
        diffusionPublicVise = _diffusionPublicVise;
    }

    @Override
    public void setUtilisateursVises(String _utilisateursVises) {
        utilisateursVises = _utilisateursVises;
    }

    @Override
    public void setFormatEnvoi(String _formatEnvoi) {
        formatEnvoi = _formatEnvoi;
    }

    @Override
    public void setActionInscription(String _actionInscription) {
        actionInscription = _actionInscription;
    }

    /**
     * Utilitaire pour MAJ du contexte de la base
     */
    public void setParam(OMContext _ctx, String _qualifier) {
        ctx = _ctx;

        // Examples: "" stays "", "APP" becomes "APP." and "APP." is kept as given; a null
        // qualifier fails with a NullPointerException.
        qualifier = "";

        if (!_qualifier.equals("")) {
            // Only the last character is tested, so a qualifier that already ends with a dot is
            // not given a second one.
            if (!(_qualifier.substring(_qualifier.length() - 1)).equals(".")) {
                qualifier = _qualifier + ".";
            } else {
                qualifier = _qualifier;
            }
        }
    }

    /**
     * Utilitaire d'edition des informations du bean sous forme de chaine
     */
    @Override
    public String toString() {
        // Fields are joined with a dot, with one in front as well: for id 5 and type "X" the text
        // starts ".5.X.", and null fields print as "null".
        return toString(".");
    }

    /**
     * Utilitaire d'edition des informations du bean sous forme de chaine
     */
    public String toString(String aSeparator) {
        return aSeparator + getIdModelemail() + aSeparator + getType() + aSeparator + getEtat() + aSeparator + getPublicInterne() + aSeparator + getNumero() + aSeparator + getIntitule() + aSeparator + getCodeResponsables() + aSeparator + getObjet() + aSeparator + getContenu() + aSeparator + getPied() + aSeparator + getCodeRubrique() + aSeparator + getCodeRattachement() + aSeparator + getIdBandeauBas() + aSeparator + getIdBandeauHaut() + aSeparator + getDiffusionPublicVise() + aSeparator + getUtilisateursVises() + aSeparator + getFormatEnvoi() + aSeparator + getActionInscription();
    }

    /**
     * Mise à jour d'un enregistrement de la table MODELEMAIL à partir du bean
     */
    public void update() throws Exception {
        try {
            // Writes all 18 columns, the id included, to the row found by the id bound at
            // parameter 19; both bindings use the current id, so the key itself never changes.
            _stmt = getConnection().prepareStatement("UPDATE " + qualifier + "MODELEMAIL SET " + "ID_MODELE_MAIL" + " = ?, " + "TYPE" + " = ?, " + "ETAT" + " = ?, " + "PUBLIC_INTERNE" + " = ?, " + "NUMERO" + " = ?, " + "INTITULE" + " = ?, " + "CODE_RESPONSABLES" + " = ?, " + "OBJET" + " = ?, " + "CONTENU" + " = ?, " + "PIED" + " = ?, " + "CODE_RUBRIQUE" + " = ?, " + "CODE_RATTACHEMENT" + " = ?, " + "ID_BANDEAU_BAS" + " = ?, " + "ID_BANDEAU_HAUT" + " = ?, " + "DIFFUSION_PUBLIC_VISE" + " = ?, " + "UTILISATEURS_VISES" + " = ?, " + "FORMAT_ENVOI" + " = ?, " + "ACTION_INSCRIPTION" + " = ?          WHERE              " + "ID_MODELE_MAIL" + " = ? ");
            _stmt.setObject(1, getIdModelemail(), Types.BIGINT);
            _stmt.setObject(2, getType(), Types.VARCHAR);
            _stmt.setObject(3, getEtat(), Types.VARCHAR);
            _stmt.setObject(4, getPublicInterne(), Types.VARCHAR);
            _stmt.setObject(5, getNumero(), Types.VARCHAR);
            _stmt.setObject(6, getIntitule(), Types.VARCHAR);
            _stmt.setObject(7, getCodeResponsables(), Types.LONGVARCHAR);
            _stmt.setObject(8, getObjet(), Types.VARCHAR);
            _stmt.setObject(9, getContenu(), Types.LONGVARCHAR);
            _stmt.setObject(10, getPied(), Types.VARCHAR);
            _stmt.setObject(11, getCodeRubrique(), Types.VARCHAR);
            _stmt.setObject(12, getCodeRattachement(), Types.VARCHAR);
            _stmt.setObject(13, getIdBandeauBas(), Types.BIGINT);
            _stmt.setObject(14, getIdBandeauHaut(), Types.BIGINT);
            _stmt.setObject(15, getDiffusionPublicVise(), Types.LONGVARCHAR);
            _stmt.setObject(16, getUtilisateursVises(), Types.LONGVARCHAR);
            _stmt.setObject(17, getFormatEnvoi(), Types.VARCHAR);
            _stmt.setObject(18, getActionInscription(), Types.VARCHAR);
            _stmt.setObject(19, getIdModelemail(), Types.BIGINT);

            // Unlike add and delete, this method does not check the row count, so an id with no
            // matching row makes no change and raises no error.
            _stmt.executeUpdate();
        } catch (SQLException exc) {
            throw new Exception("ERROR_IN_METHOD update() " + exc);
        } finally {
            if (_stmt != null) {
                _stmt.close();
                _stmt = null;
            }
        }
    }

    /**
     * Utilitaire pour MAJ du contexte de la base
     */
    public void setCtx(OMContext _ctx) {
        // Uses an empty qualifier, so table names are sent without a schema prefix.
        setParam(_ctx, "");
    }

    /**
     * Retourne l'attribut <code>idModelemail</code>.
     *
     * @return l'attribut <code>idModelemail</code>.
     */
    @Deprecated
    public Long getIdModeleMail() {
        // Alias of getIdModelemail, spelled with a different capital letter.
        return getIdModelemail();
    }

    /**
     * Initialise l'attribut <code>idModelemail</code>.
     *
     * @param idModeleMail Nouvelle valeur de l'attribut <code>idModelemail
     *            </code>.
     */
    @Deprecated
    public void setIdModeleMail(Long idModeleMail) {
        // Alias that delegates to the inherited setIdModelemail.
        super.setIdModelemail(idModeleMail);
    }

}
