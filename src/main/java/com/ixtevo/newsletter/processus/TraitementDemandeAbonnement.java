/*
 * Runs a newsletter subscription and unsubscription workflow driven by form actions. A subscribe
 * action validates the email and the checked newsletters, records a pending request and emails a
 * confirmation link. Following that link adds the account (creating one if needed) to each
 * newsletter's target users or groups and then deletes the request. Unsubscribing first lists
 * every newsletter tied to an email in indexed infoBean fields, then removes the checked ones. All
 * steps share the inherited infoBean, ecranLogique and action fields, and traiterAction is the
 * single entry point that dispatches to them.
 */
package com.ixtevo.newsletter.processus;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.core.InfoBean;
import com.jaldavex.jtf.core.ProcessusHelper;
import com.jaldavex.jtf.email.JSBMailbox;
import com.jaldavex.jtf.exception.ErreurApplicative;
import com.ixtevo.newsletter.bean.DemandeAbonnementBean;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.service.ServiceDemandeAbonnement;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.ixtevo.newsletter.util.NewsletterUtil;
import com.drarinor.objetspartages.bean.UtilisateurBean;
import com.drarinor.objetspartages.om.AutorisationBean;
import com.drarinor.objetspartages.processus.SaisieFiche;
import com.drarinor.objetspartages.services.ServiceGroupeUtilisateur;
import com.drarinor.objetspartages.services.ServiceUser;
import com.drarinor.utils.Chaine;
import com.drarinor.utils.EscapeString;
import com.drarinor.utils.MailUtil;
import com.drarinor.utils.URLResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each handler sets ecranLogique to one of the screen constants below and reads or writes named
 * infoBean fields that the next request sends back.
 */
public class TraitementDemandeAbonnement extends SaisieFiche {

	private static final Logger LOG = LoggerFactory.getLogger(TraitementDemandeAbonnement.class);

	// Définition des constantes
	private static final String ECRAN_CONFIRMATION = "CONFIRMATION";
	/**
	 * Logical screen names copied into infoBean at the end of traiterAction.
	 */
	private static final String ECRAN_CHOIX = "CHOIX";
	private static final String ECRAN_ABONNEMENT = "ABONNEMENT";
	private static final String ECRAN_DESABONNEMENT = "DESABONNEMENT";
	private static final String ECRAN_DEMANDE_DESABONNEMENT = "DEMANDE_DESABONNEMENT";

	/**
	 * Values of the user action read from infoBean; each selects one handler in traiterAction.
	 */
	private static final String ACTION_ABONNER = "ABONNER";
	private static final String ACTION_CONFIRMER = "CONFIRMER";
	private static final String ACTION_CHOIX = "CHOISIR";
	private static final String ACTION_DESABONNER = "DESABONNER";
	private static final String ACTION_DEMANDE_DESABONNEMENT = "DEMANDER_DESABONNEMENT";

	private final ServiceUser serviceUser;

	private final ServiceDemandeAbonnement serviceDemandeAbonnement;

	AutorisationBean autorisations;

	/**
	 * Both services are looked up once per instance: the user service from the core context, the
	 * request service from the "newsletter" module context.
	 */
	public TraitementDemandeAbonnement(final InfoBean ciu) {
		super(ciu);
		serviceUser = ApplicationContextManager.getCoreContextBean("serviceUtilisateur", ServiceUser.class);
		serviceDemandeAbonnement = ApplicationContextManager.getBean("newsletter", "serviceDemandeAbonnement", ServiceDemandeAbonnement.class);
	}

	/**
	 * Reads the screen and action, runs the matching handler and writes the resulting screen back.
	 * An unrecognised action runs no handler and keeps the current screen.
	 */
	public boolean traiterAction() throws Exception {
		try {
			ecranLogique = infoBean.getEcranLogique();
			action = infoBean.getActionUtilisateur();

			// A null action raises NullPointerException here, which the catch below logs and turns
			// into an error message like any handler failure.
			if (action.equals(ACTION_ABONNER)) {
				traiterABONNEMENT();
			} else if (action.equals(ACTION_CONFIRMER)) {
				traiterCONFIRMATION();
			} else if (action.equals(ACTION_CHOIX)) {
				traiterCHOIX();
			} else if (action.equals(ACTION_DESABONNER)) {
				traiterDESABONNEMENT();
			} else if (action.equals(ACTION_DEMANDE_DESABONNEMENT)) {
				preparerDESABONNEMENT();
			}
			// Reached only without an exception, so a failing handler leaves the screen in
			// infoBean unchanged.
			infoBean.setEcranLogique(ecranLogique);
		} catch (final Exception e) {
			LOG.error("Erreur de traitement ", e);
			infoBean.addMessageErreur(e.toString());
		}
		// 2 : processus terminé
		return (etat == 2);
	}

	/**
	 * Traiter abonnement
	 *
	 * @throws Exception
	 */
	protected void traiterABONNEMENT() throws Exception {
		// Stays on the subscription screen unless a branch below switches to the choice screen.
		ecranLogique = ECRAN_ABONNEMENT;
		// Recherche du nombre de d'idModele dispos
		int nbNewsletters = 0;
		final String nbNewsletterDepuisInfoBean = infoBean.getString("NB_NEWSLETTERS");
		// An empty or non-numeric count leaves 0, so only NEWSLETTER0 is read; a digit string too
		// large for int makes parseInt throw.
		if (StringUtils.isNotEmpty(nbNewsletterDepuisInfoBean) && StringUtils.isNumeric(nbNewsletterDepuisInfoBean)) {
			nbNewsletters = Integer.parseInt(nbNewsletterDepuisInfoBean);
		}

		// Recherche l'adresse email de l'utilisateur
		final String emailUtilisateur = infoBean.getString("EMAIL");
		// A blank format defaults to "0" here, while traiterCHOIX defaults to "1".
		final String formatSouhaite = StringUtils.defaultIfBlank(infoBean.getString("FORMAT_ENVOI"), "0");

		if (emailUtilisateur.equals("")) {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_EMAIL_VIDE"));
		}

		if (!MailUtil.verifMail(emailUtilisateur)) {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_EMAIL_VALIDE"));
		}
		// Lecture du code utilisateur
		final String codeUtilisateur = infoBean.getString("CODE");

		// Construction de la liste des ID modeles selectionnes
		final StringBuilder listeModelesChoisis = new StringBuilder();
		final StringBuilder listeLibellesModeles = new StringBuilder();
		final ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
		// The bound is inclusive: with NB_NEWSLETTERS = 3 the fields NEWSLETTER0 to NEWSLETTER3
		// are read. Missing or non-numeric fields are skipped.
		for (int i = 0; (i <= nbNewsletters); i++) {
			final String szIdModele = infoBean.getString("NEWSLETTER" + i);
			if (StringUtils.isNotEmpty(szIdModele) && StringUtils.isNumeric(szIdModele)) {
				final Long idModele = Long.valueOf(szIdModele);
				// On s'assure du bien modele existe
				final ModelemailBean mm = serviceModelemail.getById(idModele);
				// Ids with no stored model are dropped without any error.
				if (mm != null) {
					// Picking ids 4 and 9 builds "4;9;" here and one "- " line per model title for
					// the email body.
					listeModelesChoisis.append(idModele).append(";");
					listeLibellesModeles.append("- ").append(mm.getIntitule()).append("\n");
				}
			}
		}

		// S'il n'y a au moins une case cochée, on envoie un email à
		// l'utilisateur
		if (listeModelesChoisis.length() > 0) {
			// Removes the trailing separator, turning "4;9;" into "4;9".
			listeModelesChoisis.deleteCharAt(listeModelesChoisis.length() - 1);

			UtilisateurBean utilisateurBean = null;
			if (StringUtils.isNotBlank(codeUtilisateur)) {
				utilisateurBean = serviceUser.getByCode(codeUtilisateur);
				// A code that matches no user sends nothing and raises no error, so the
				// subscription screen is shown again.
				if (utilisateurBean != null) {
					// The account's address differs from the entered one, so the user must pick
					// which address to use before any request is recorded.
					if (!utilisateurBean.getAdresseMail().equals(emailUtilisateur)) {
						// Cas où le code est connecté, il faut lui donner le
						// choix de l'email
						ecranLogique = ECRAN_CHOIX;
						// These fields carry the validated selection to traiterCHOIX, which
						// rebuilds nothing and reads them back as they are.
						infoBean.set("CODE", codeUtilisateur);
						infoBean.set("EMAIL", emailUtilisateur);
						infoBean.set("EMAIL_UTILISATEUR", utilisateurBean.getAdresseMail());
						infoBean.set("LISTE_MODELES_CHOISIS", listeModelesChoisis.toString());
						infoBean.set("LISTE_LIBELLES_MODELES", listeLibellesModeles.toString());
						infoBean.set("FORMAT_ENVOI", formatSouhaite);
					} else {
						// Checked before the request is saved, so an already-subscribed user gets
						// an error and no pending request or email is created.
						verifieSiDejaAbonne(listeModelesChoisis.toString(), utilisateurBean);
						envoiDemandeAbonnement(emailUtilisateur, codeUtilisateur, listeModelesChoisis.toString(), listeLibellesModeles.toString(), formatSouhaite);
					}
				}
			} else {
				// Without a code the account is found by email alone, and only the first match is
				// used.
				final List<UtilisateurBean> utilisateurs = serviceUser.getByMailAndCode(emailUtilisateur, null);
				if (CollectionUtils.isEmpty(utilisateurs)) {
					// No account yet: the empty code makes traiterCONFIRMATION create an account
					// when the link is followed.
					envoiDemandeAbonnement(emailUtilisateur, "", listeModelesChoisis.toString(), listeLibellesModeles.toString(), formatSouhaite);
				} else {
					utilisateurBean = utilisateurs.get(0);
					verifieSiDejaAbonne(listeModelesChoisis.toString(), utilisateurBean);
					envoiDemandeAbonnement(emailUtilisateur, utilisateurBean.getCode(), listeModelesChoisis.toString(), listeLibellesModeles.toString(), formatSouhaite);
				}
			}
		} else // Sinon on lance une exception
		{
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_SELECTION"));
		}
	}

	/**
	 *
	 * @param emailUtilisateur
	 * @param codeUtilisateur
	 * @param listeModelesChoisis
	 * @param listeLibellesModeles
	 * @param formatSouhaite
	 * @throws Exception
	 */
	private void envoiDemandeAbonnement(final String emailUtilisateur, final String codeUtilisateur, final String listeModelesChoisis, final String listeLibellesModeles, final String formatSouhaite) throws Exception {
		// On enregistre la demande
		final DemandeAbonnementBean da = new DemandeAbonnementBean();
		da.setAdresseMailUtilisateur(emailUtilisateur);
		da.setCodeUtilisateur(codeUtilisateur);
		da.setListeModelesMails(listeModelesChoisis);
		da.setFormatSouhaite(formatSouhaite);
		// Saved before the link is built, because the link carries da.getIdDemandeAbonnement().
		serviceDemandeAbonnement.save(da);

		// On prepare le mail de demande d'abonnement
		final String urlRelative = ProcessusHelper.getUrlProcessAction(null, "newsletter", "TRAITEMENT_DEMANDE_ABONNEMENT", "CONFIRMER", new String[][] { { "ID_DEMANDE", String.valueOf(da.getIdDemandeAbonnement()) } });
		// The link calls back into this process with action CONFIRMER and ID_DEMANDE, which
		// traiterCONFIRMATION reads; it is HTML-unescaped before being made absolute.
		final String urlConfirmation = URLResolver.getAbsoluteUrl(EscapeString.unescapeHtml(urlRelative), this);

		final JSBMailbox jsbMailbox = new JSBMailbox(false);
		String texte = NewsletterUtil.getMessage("ST_NEWSLETTER_EMAIL_CONFIRMATION");
		// "[0]" receives the list of newsletter titles and "[1]" the confirmation link.
		texte = texte.replace("[0]", listeLibellesModeles);
		texte = texte.replace("[1]", urlConfirmation);

		// If sending fails the saved request is not removed; the mail exception is logged and
		// replaced by a generic application error.
		try {
			jsbMailbox.sendSystemMsg(emailUtilisateur, NewsletterUtil.getMessage("ST_NEWSLETTER_SUJET_EMAIL_CONFIRMATION"), texte);
		} catch (final EmailException e) {
			LOG.error("erreur lors de l'envoie du message", e);
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR"));
		}
	}

	/**
	 * Fills the unsubscription screen with one indexed row per newsletter linked to the entered
	 * email, which traiterDESABONNEMENT reads back.
	 */
	private void preparerDESABONNEMENT() throws Exception {
		ecranLogique = ECRAN_DESABONNEMENT;
		String code = "";

		// Recherche de l'email de l'utilisateur
		final String email = infoBean.getString("EMAIL");

		if (StringUtils.isEmpty(email)) {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_EMAIL_VIDE"));
		}

		// The connected account's code narrows the lookup only when the connected email equals the
		// entered email.
		if (infoBean.get("CODE_CONNECTE") != null && infoBean.getString("CODE_CONNECTE").length() > 0 && infoBean.get("EMAIL_CONNECTE").equals(email)) {
			code = infoBean.getString("CODE_CONNECTE");
		}

		// Recherche des utilisateurs correspondant à l'email
		final List<UtilisateurBean> utilisateurs = serviceUser.getByMailAndCode(email, code);
		final ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
		// Si l'email est trouve dans la base, on recherche les newsletters
		// correspondantes
		if (CollectionUtils.isNotEmpty(utilisateurs)) {
			int nbNewsletters = 0;
			int i = 0;

			// Several accounts may share one email; their rows are appended in turn, with i
			// running across all of them.
			for (final UtilisateurBean currentUser : utilisateurs) {
				// On recherche les idModele de chaque newsletter ou l'email de
				// la personne est inscrit
				final List<Long> listeModeles = serviceModelemail.getListeModelesParUtilisateur(currentUser);
				nbNewsletters += listeModeles.size();

				for (final Long idModele : listeModeles) {
					final ModelemailBean mm = serviceModelemail.getById(idModele);
					if (mm != null) {
						// With account A on models 3 and 5 and account B on model 7, rows 0 and 1
						// get CODE A and row 2 gets CODE B, so rows of one account are adjacent.
						infoBean.set("ID_MODELE_MAIL" + i, idModele);
						infoBean.set("LIBELLE_MODELE_MAIL" + i, mm.getIntitule());
						infoBean.set("CODE" + i, currentUser.getCode());
						i++;
					}
				}
			}

			// Accounts exist for the email but none is subscribed to anything.
			if (nbNewsletters == 0) {
				throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_PAS_ABONNE"));
			}

			// Stored as a string; traiterDESABONNEMENT parses it back with Integer.parseInt.
			infoBean.set("NB_NEWSLETTERS", "" + nbNewsletters);
			infoBean.set("EMAIL", email);

		} else {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_USER_INEXISTANT"));
		}
	}

	/**
	 * Traiter DESABONNEMENT
	 *
	 * @throws Exception
	 */
	protected void traiterDESABONNEMENT() throws Exception {
		// Confirmation is the default outcome; the branches below may switch to another screen.
		ecranLogique = ECRAN_CONFIRMATION;

		// A missing or non-numeric count throws NumberFormatException, which traiterAction
		// reports.
		final int nbNewsletters = Integer.parseInt(infoBean.getString("NB_NEWSLETTERS"));
		Collection<String> vGroupesUtilisateur = new ArrayList<String>();
		String codeUtilisateurPrec = "";
		final ServiceGroupeUtilisateur serviceGroupeUtilisateur = ApplicationContextManager.getCoreContextBean("serviceGroupeUtilisateur", ServiceGroupeUtilisateur.class);
		final ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);

		boolean isAucunModeleSelectionnee = true;

		for (int i = 0; (i < nbNewsletters); i++) {
			// On recherche une newsletters cochée
			final String idModele = infoBean.getString("ID_MODELE_MAIL" + i);
			// Only rows whose ID_MODELE_MAIL field came back with a numeric value are processed.
			if (idModele != null && StringUtils.isNumeric(idModele)) {
				final ModelemailBean mm = serviceModelemail.getById(Long.valueOf(idModele));
				if (mm != null) {
					final String codeUtilisateur = infoBean.getString("CODE" + i);

					// Sans code utilisateur, on affiche l'écran de demande
					// de désabonnement
					if (StringUtils.isEmpty(codeUtilisateur)) {
						ecranLogique = ECRAN_DEMANDE_DESABONNEMENT;
						return;
					}

					// On ne recharge le vecteur des groupes de l'utilisateur
					// que s'il a changé
					if (!codeUtilisateur.equals(codeUtilisateurPrec)) {
						vGroupesUtilisateur = serviceGroupeUtilisateur.getAllGroupsCodesByUserCode(codeUtilisateur);
					}
					// On supprime l'utilisateur de la liste des utilisateurs
					// visés
					boolean updateModele = false;

					// The target users are held as one ";"-separated string; the user's code is
					// removed and the rest joined back with ";".
					final Collection<String> vUtilisateursVises = Chaine.getVecteurPointsVirgules(mm.getUtilisateursVises());
					if (vUtilisateursVises.contains(codeUtilisateur)) {
						vUtilisateursVises.remove(codeUtilisateur);
						mm.setUtilisateursVises(StringUtils.join(vUtilisateursVises, ";"));
						updateModele = true;
					}

					// On supprime les groupes concernés
					final String listeGroupesVises = mm.getDiffusionPublicVise();
					boolean updateGroupe = false;

					if (CollectionUtils.isNotEmpty(vGroupesUtilisateur) && StringUtils.isNotEmpty(listeGroupesVises)) {

						final Iterator<String> itGroups = vGroupesUtilisateur.iterator();

						while (itGroups.hasNext()) {
							final String currentGroup = itGroups.next();

							// A group is matched as a substring: group G1 matches when the
							// diffusion string contains "/G1]".
							if (listeGroupesVises.contains("/" + currentGroup + "]")) {
								itGroups.remove();
								updateGroupe = true;
							}
						}

						// On modifie les groupes de l'utilisateur dans la base
						if (updateGroupe) {
							// Writes back the user's reduced group set, only when at least one
							// group was removed.
							serviceGroupeUtilisateur.setGroupsForUser(codeUtilisateur, vGroupesUtilisateur);
						}
					}

					if (updateModele) {
						// The model itself is saved only when its user list changed; group
						// removals touch only the user's groups.
						serviceModelemail.save(mm);
					}

					codeUtilisateurPrec = codeUtilisateur;
					isAucunModeleSelectionnee = false;
				}
			}
		}

		// Nothing was checked, so the list is rebuilt from EMAIL and the screen goes back to
		// unsubscription.
		if (isAucunModeleSelectionnee) {
			preparerDESABONNEMENT();
			return;
		}

		// Suppression de l'utilisateur si plus aucun modale dont il est abonné
		// et si c'est un utilisateur sans mot de passe vraisemblablement créé
		// via les inscriptions aux newsletters.
		if (nbNewsletters > 0) {
			// Only the account in row 0 is considered for deletion, even when rows belong to
			// several accounts.
			final String codeUtilisateur = infoBean.getString("CODE0");
			final UtilisateurBean user = serviceUser.getByCode(codeUtilisateur);
			if (user != null) {
				final List<Long> listeModeles = serviceModelemail.getListeModelesParUtilisateur(user);
				// Deletes only an account with no remaining newsletters, a blank password, a blank
				// LDAP code and an "@" in its name, the shape of accounts created in
				// traiterCONFIRMATION, whose name is the email.
				if (CollectionUtils.isEmpty(listeModeles) && StringUtils.isBlank(user.getMotDePasse()) && StringUtils.isBlank(user.getCodeLdap()) && user.getNom() != null && user.getNom().contains("@")) {
					serviceUser.delete(user.getId());
				}
			}
		}
		infoBean.set("MESSAGE_CONFIRMATION", NewsletterUtil.getMessage("ST_NEWSLETTER_MESSAGE_DESABO_OK"));
	}

	/**
	 * The list, main and search screens have no behaviour in this process.
	 */
	protected void preparerLISTE() throws Exception {}

	protected void traiterLISTE() throws Exception {}

	protected void preparerPRINCIPAL() throws Exception {}

	protected void traiterPRINCIPAL() throws Exception {}

	protected void preparerRECHERCHE() throws Exception {}

	protected void traiterRECHERCHE() throws Exception {}

	private void traiterCONFIRMATION() throws Exception {
		final String idDemande = infoBean.getString("ID_DEMANDE");

		// An empty or non-numeric id gets the same "request expired" error as an unknown id.
		if (StringUtils.isEmpty(idDemande) || !StringUtils.isNumeric(idDemande)) {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_DEMANDE_DEPASSEE"));
		}

		final Long idDemandeAbonnement = Long.valueOf(idDemande);
		final DemandeAbonnementBean da = serviceDemandeAbonnement.getById(idDemandeAbonnement);
		// The request is deleted once confirmed, so following the same link again lands in the
		// else branch.
		if (da != null) {
			final String codeUtilisateur = da.getCodeUtilisateur();
			final String emailUtilisateur = da.getAdresseMailUtilisateur();
			final String listeModeles = da.getListeModelesMails();
			if (StringUtils.isBlank(codeUtilisateur)) {
				final UtilisateurBean user = new UtilisateurBean();
				user.setAdresseMail(emailUtilisateur);
				user.setNom(emailUtilisateur);
				// Code généré à partir des 8 derniers chiffres de l'horodatage
				String code = "" + System.currentTimeMillis();
				// Keeps the last eight digits: 1234567890123 becomes "67890123".
				if (code.length() > 8) {
					code = code.substring(code.length() - 8);
				}
				user.setCode(code);
				// The code is set first because inscriptionUtilisateur stores user.getCode() in
				// lists and groups.
				inscriptionUtilisateur(listeModeles, user);
				user.setFormatEnvoi(da.getFormatSouhaite());
				serviceUser.saveUtilisateur(user);
			} else {
				final UtilisateurBean user = serviceUser.getByCode(codeUtilisateur);
				// If the recorded code no longer matches a user, nothing is subscribed, yet the
				// request is still deleted and success is shown.
				if (user != null) {
					inscriptionUtilisateur(listeModeles, user);
					user.setFormatEnvoi(da.getFormatSouhaite());
					serviceUser.saveUtilisateur(user);
				}
			}
			serviceDemandeAbonnement.delete(da.getId());
			infoBean.set("MESSAGE_CONFIRMATION", NewsletterUtil.getMessage("ST_NEWSLETTER_MESSAGE_INSCRIT"));
			// Hook run after a successful confirmation, before the screen is set.
			traiterCONFIRMATIONSpecific();
			ecranLogique = ECRAN_CONFIRMATION;
		} else {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_DEMANDE_DEPASSEE"));
		}
	}

	/**
	 * Applies each chosen model's subscription actions to one user, adding its code to the model's
	 * target users and/or adding it to a group.
	 */
	private void inscriptionUtilisateur(final String listeModeles, final UtilisateurBean user) throws Exception {
		final StringTokenizer st = new StringTokenizer(listeModeles, ";");
		String codeUtilisateur = user.getCode();
		ServiceGroupeUtilisateur serviceGroupeUtilisateur = ApplicationContextManager.getCoreContextBean("serviceGroupeUtilisateur", ServiceGroupeUtilisateur.class);

		final ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
		// On boucle sur la liste des modeles choisis
		while (st.hasMoreTokens()) {
			// Tokens are expected to be numeric ids as built in traiterABONNEMENT; any other token
			// makes Long.valueOf throw.
			final String idModele = st.nextToken();

			// On recherche le modele
			final ModelemailBean mm = serviceModelemail.getById(Long.valueOf(idModele));

			if (mm != null) {
				// On ajoute l''utlisateur dans la liste des utilisateurs....
				final String action = mm.getActionInscription();
				// An action string "U;G,ABC" yields two tokens: add the user to the target list,
				// then ensure membership of group ABC.
				final String[] listeActions = action.split(";");
				for (final String listeAction : listeActions) {
					if (listeAction.equals("U")) {
						List<String> tableUtilisateurs = new ArrayList<String>();
						String listeUtilisateurs = mm.getUtilisateursVises();
						// With "A;B" and code C the list becomes "A;B;C"; a code already present
						// is not appended again.
						if (listeUtilisateurs.length() > 0) {
							final StringTokenizer stUtilisateurs = new StringTokenizer(listeUtilisateurs, ";");
							while (stUtilisateurs.hasMoreTokens()) {
								tableUtilisateurs.add(stUtilisateurs.nextToken());
							}
							if (!tableUtilisateurs.contains(codeUtilisateur)) {
								listeUtilisateurs = listeUtilisateurs + ";" + codeUtilisateur;
							}
						} else {
							listeUtilisateurs = codeUtilisateur;

						}
						mm.setUtilisateursVises(listeUtilisateurs);
						// The model is saved for each "U" token, even when its list did not
						// change.
						serviceModelemail.save(mm);
					} else if (listeAction.startsWith("G") && listeAction.contains(",")) {
						// On recherche les groupes (...)
						final String codeGroupe = listeAction.substring(listeAction.indexOf(",") + 1);

						// Si l'utilisateur n'appartient pas au groupe ni a un
						// de ses sous-groupes, on l'ajoute au groupe
						final Collection<String> groupsCodes = serviceGroupeUtilisateur.getAllGroupsCodesByUserCode(user.getCode());
						// The membership check receives a copy of the codes; if the user is
						// outside the group and its subgroups, the group is added and the whole
						// set written back.
						if (!serviceUser.appartientAGroupeOuSousGroupes(codeGroupe, new ArrayList<String>(groupsCodes))) {
							groupsCodes.add(codeGroupe);
							serviceGroupeUtilisateur.setGroupsForUser(user.getCode(), groupsCodes);
						}
					}
				}
			}
		}
	}

	/**
	 * Continues a subscription after the choice screen, using the state stored there by
	 * traiterABONNEMENT.
	 */
	private void traiterCHOIX() throws Exception {
		// On success or failure the flow returns to the subscription screen.
		ecranLogique = ECRAN_ABONNEMENT;
		final String choix_mail = infoBean.getString("CHOIX_MAIL");
		UtilisateurBean foundUser;
		final String listeModeles = infoBean.getString("LISTE_MODELES_CHOISIS");
		final String listeLibellesModeles = infoBean.getString("LISTE_LIBELLES_MODELES");
		final String formatSouhaite = StringUtils.defaultIfBlank(infoBean.getString("FORMAT_ENVOI"), "1");
		final UtilisateurBean authUser = serviceUser.getByCode(infoBean.getString("CODE"));
		// An unknown or missing code ends the step without sending anything.
		if (authUser != null) {
			foundUser = authUser;
			// Cas où la personne a choisi d'uilisé son email
			if (choix_mail.equals("2")) {
				final String email = infoBean.get("EMAIL", String.class);
				final List<UtilisateurBean> foundUsers = serviceUser.getByMailAndCode(email, "");
				if (CollectionUtils.isNotEmpty(foundUsers)) {
					foundUser = foundUsers.get(0);
				} else {
					foundUser = new UtilisateurBean();
					foundUser.setAdresseMail(email);
				}
			}
			verifieSiDejaAbonne(listeModeles, foundUser);
			envoiDemandeAbonnement(foundUser.getAdresseMail(), foundUser.getCode(), listeModeles, listeLibellesModeles, formatSouhaite);
		}
	}

	/**
	 * Throws only when every numeric id in the list is already among the user's models: with
	 * models 4 and 9, "4;9" throws while "4;12" passes. Non-numeric tokens are ignored, and a list
	 * with no numeric id also throws.
	 */
	private void verifieSiDejaAbonne(final String _listeModelesChoisis, final UtilisateurBean user) throws Exception {
		boolean dejaAbonne = true;
		final ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
		final List<Long> listeModelesU = serviceModelemail.getListeModelesParUtilisateur(user);
		final StringTokenizer st = new StringTokenizer(_listeModelesChoisis, ";");

		while (st.hasMoreTokens()) {
			final String modeleChoisie = st.nextToken();
			if (StringUtils.isNotEmpty(modeleChoisie) && StringUtils.isNumeric(modeleChoisie) && !listeModelesU.contains(Long.parseLong(modeleChoisie))) {
				dejaAbonne = false;
				break;
			}
		}
		if (dejaAbonne) {
			throw new ErreurApplicative(NewsletterUtil.getMessage("ST_NEWSLETTER_DEJA_ABONNE"));
		}
	}

	/**
	 * Empty hook called by traiterCONFIRMATION after a subscription is confirmed; being protected,
	 * it can be overridden.
	 */
	protected void traiterCONFIRMATIONSpecific() throws Exception {

	}
}
