/*
 * Tests the sending of newsletter mails: a model sent to the users it targets, and stored mailings
 * run by ThreadMailing. The sends go either to the base class's GreenMail server SMTP or to a
 * local fake SMTP server that stops accepting. The mailing helper seeds MAILING rows, and the
 * tests then check each row's state (SENT, UNSENT or empty), what each address received, the
 * attachments, and the report mail. In the two failure tests, the first run stops partway. A
 * second run then resumes from the mailing_<id>.users file under target/test-logs, without
 * resending what already went out.
 */
package com.ixtevo.newsletter.util;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.MailingBean;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.om.Modelemail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * Sending a model and a mailing over SMTP (GreenMail), the message rendered by the web host.
 */
public class EnvoiMailingTest extends AbstractNewsletterTest {

    /**
     * Saves one MAILING row for a recipient string, which is a single address or a bracketed group
     * such as "[a][b]". Attachment paths and their display names are ';'-separated lists, matched
     * by position.
     */
    private void mailing(String email, String idNewsletter, String fichiers, String nomsFichiers) {
        MailingBean bean = mailing(email, idNewsletter, "", "1", "Objet du mailing", "", new Date());
        bean.setFichier(fichiers);
        bean.setNomFichier(nomsFichiers);
        serviceMailing.save(bean);
    }

    /**
     * Returns the first received message whose recipients include exactly this address, and fails
     * the test when there is none. Any later duplicate is ignored.
     */
    private static MimeMessage recuPar(String adresse) throws Exception {
        for (MimeMessage message : SMTP.getReceivedMessages()) {
            for (Address destinataire : message.getAllRecipients()) {
                if (destinataire.toString().equals(adresse)) {
                    return message;
                }
            }
        }
        throw new AssertionError("Aucun message pour " + adresse);
    }

    /** The decoded text of a message's parts. */
    private static String texte(MimeMessage message) throws Exception {
        return texte(message.getContent());
    }

    /**
     * Walks nested multiparts depth first and concatenates the string parts; any other content,
     * such as an attachment stream, adds nothing.
     */
    private static String texte(Object contenu) throws Exception {
        if (contenu instanceof Multipart) {
            StringBuilder texte = new StringBuilder();
            for (int i = 0; i < ((Multipart) contenu).getCount(); i++) {
                texte.append(texte(((Multipart) contenu).getBodyPart(i).getContent()));
            }
            return texte.toString();
        }
        return contenu instanceof String ? (String) contenu : "";
    }

    private static List<String> piecesJointes(MimeMessage message) throws Exception {
        List<String> noms = new ArrayList<>();
        // Assumes a multipart message; other content makes this cast throw. Only top-level parts
        // with a file name are counted.
        Multipart parties = (Multipart) message.getContent();
        for (int i = 0; i < parties.getCount(); i++) {
            if (parties.getBodyPart(i).getFileName() != null) {
                noms.add(parties.getBodyPart(i).getFileName());
            }
        }
        return noms;
    }

    private List<String> etats(String idNewsletter) {
        // States are returned in mailing-id order, which is the order the rows were saved.
        return jdbc.queryForList("SELECT ETAT FROM MAILING WHERE ID_NEWSLETTER = ? ORDER BY ID_MAILING", String.class, idNewsletter);
    }

    @Test
    public void envoyerUnModeleASesAbonnesDansLeurFormat() throws Exception {
        ModelemailBean modele = modele("Lettre", "", "R1");
        modele.setContenu("[paragraphe;1;1;100]Les nouvelles[/paragraphe]");
        modele.setUtilisateursVises("U1;U2;U3");
        modele.setCodeResponsables("RESP;AUTRE");
        serviceModelemail.save(modele);
        utilisateur("U1", "u1@exemple.fr", "0");
        // U1 asks for format "0", U2 gives no format and U3 asks for "1". RESP is the only
        // responsible with a user, since AUTRE has none.
        utilisateur("U2", "u2@exemple.fr", null);
        utilisateur("U3", "u3@exemple.fr", "1");
        utilisateur("RESP", "resp@exemple.fr", "0");
        Modelemail.setLastInjection(0);

        serviceModelemail.envoyerMailing(modele);

        // Waits up to 20 s for four messages: three to subscribers and the report to RESP.
        assertTrue(SMTP.waitForIncomingEmail(20000, 4));
        assertTrue(Modelemail.estActif());
        List<Map<String, Object>> lignes = jdbc.queryForList("SELECT * FROM MAILING ORDER BY TYPE_MIME");
        // Ordered by TYPE_MIME. U2, who has no format, shares U1's row, and U3 gets a row of his
        // own; the addresses are concatenated in brackets.
        assertEquals(2, lignes.size());
        assertEquals("[u1@exemple.fr][u2@exemple.fr]", lignes.get(0).get("EMAIL"));
        assertEquals("[u3@exemple.fr]", lignes.get(1).get("EMAIL"));
        String idNewsletter = (String) lignes.get(0).get("ID_NEWSLETTER");
        assertTrue(idNewsletter.startsWith(modele.getId() + "_"));
        assertEquals("resp@exemple.fr", lignes.get(0).get("REPLY_TO"));
        assertEquals("SENT", lignes.get(0).get("ETAT"));
        assertEquals("SENT", lignes.get(1).get("ETAT"));
        // Format 0 gives a multipart message in which the paragraph tag becomes a table cell 100%
        // wide.
        assertTrue(recuPar("u1@exemple.fr").getContentType().contains("multipart"));
        assertTrue(texte(recuPar("u2@exemple.fr")).contains("<td style=\"width: 100%; vertical-align: top\">Les nouvelles</td>"));
        // Format 1 gives plain text: the line "Objet Lettre", a blank line, then the content.
        // Carriage returns are removed because SMTP delivers CRLF line ends.
        assertTrue(texte(recuPar("u3@exemple.fr")).replace("\r", "").startsWith("Objet Lettre\n\nLes nouvelles"));
        assertEquals("Objet Lettre", recuPar("u3@exemple.fr").getSubject());
        MimeMessage rapport = recuPar("resp@exemple.fr");
        assertEquals("[Mailing] Compte-rendu envoi newsletter : Objet Lettre", rapport.getSubject());
        String texte = texte(rapport);
        // The report counts all three subscribers as sent and links to the preview of the model in
        // format 0.
        assertTrue(texte.contains("Nombre de mail total : 3"));
        assertTrue(texte.contains("Nombre de mail envoyé : 3"));
        assertTrue(texte.contains("<u3@exemple.fr>"));
        assertTrue(texte.contains("MODE=APERCU&ID_MODELE_MAIL=" + modele.getId() + "&FORMAT_ENVOI=0"));
    }

    @Test
    public void envoiPersonnaliseAvecUneAdresseRefusee() throws Exception {
        mailing("a@exemple.fr", "9_1", "", "");
        mailing("jean@@exemple.fr", "9_1", "", "");
        mailing("b@exemple.fr", "9_1", "", "");

        // run() is called on the test thread, so every send has finished before the assertions.
        new ThreadMailing(new GestionnaireMailing.Newsletter("9_1", "", 0)).run();

        // The malformed middle address is marked UNSENT with an error message, and the rows on
        // either side are still sent.
        assertEquals(List.of("SENT", "UNSENT", "SENT"), etats("9_1"));
        assertFalse(jdbc.queryForObject("SELECT ERROR_MESSAGE FROM MAILING WHERE EMAIL = 'jean@@exemple.fr'", String.class).isEmpty());
        recuPar("a@exemple.fr");
        recuPar("b@exemple.fr");
        // Here the report goes to webmaster@localhost and counts the one error with its address.
        String rapport = texte(recuPar("webmaster@localhost"));
        assertTrue(rapport.contains("Nombre d'erreurs survenues : 1"));
        assertTrue(rapport.contains("<jean@@exemple.fr>"));
    }

    @Test
    public void chaqueAdresseDuGroupeRecoitLesPiecesJointes() throws Exception {
        File un = File.createTempFile("piece-un", ".txt");
        File deux = File.createTempFile("piece-deux", ".txt");
        Files.writeString(un.toPath(), "un");
        Files.writeString(deux.toPath(), "deux");
        // A single group row carries two attachments: each address gets both files in list order,
        // and the one row becomes SENT.
        mailing("[a@exemple.fr][b@exemple.fr]", "8_1", un.getPath() + ";" + deux.getPath(), "un.txt;deux.txt");

        new ThreadMailing(new GestionnaireMailing.Newsletter("8_1", "", 0)).run();

        assertEquals(List.of("un.txt", "deux.txt"), piecesJointes(recuPar("a@exemple.fr")));
        assertEquals(List.of("un.txt", "deux.txt"), piecesJointes(recuPar("b@exemple.fr")));
        assertEquals(List.of("SENT"), etats("8_1"));
    }

    /** An SMTP server that takes the first messages, then answers RCPT TO with a code no client reads. */
    private static int serveurSmtpQuiSeBloque(int messagesAcceptes) throws IOException {
        // Port 0 picks a free port, and the server listens on loopback only.
        ServerSocket serveur = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Each connection is counted as one message. With messagesAcceptes = 1, connection 0
            // gets a full dialog and connection 1 gets "600 ?" at RCPT.
            for (int connexion = 0; !serveur.isClosed(); connexion++) {
                try (Socket socket = serveur.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), ISO_8859_1);
                    out.write("220 test\r\n");
                    out.flush();
                    boolean donnees = false;
                    for (String ligne = in.readLine(); ligne != null && !ligne.startsWith("QUIT"); ligne = in.readLine()) {
                        // After DATA, body lines get no reply until the lone "." that ends the
                        // message.
                        if (donnees && !ligne.equals(".")) {
                            continue;
                        }
                        // At the "." line, donnees is set back to false because "." does not start
                        // with DATA, so the next command is answered normally.
                        String reponse = donnees ? "250 ok" : ligne.startsWith("DATA") ? "354 go" : ligne.startsWith("RCPT") && connexion >= messagesAcceptes ? "600 ?" : "250 ok";
                        donnees = ligne.startsWith("DATA");
                        out.write(reponse + "\r\n");
                        out.flush();
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
        return serveur.getLocalPort();
    }

    /** Runs the mailing against such a server. */
    private static void envoyerAUnServeurQuiSeBloque(String idNewsletter, int messagesAcceptes) throws Exception {
        // The mail.port system property overrides the setting of the same name, which redirects
        // this run to the fake server.
        System.setProperty("mail.port", String.valueOf(serveurSmtpQuiSeBloque(messagesAcceptes)));
        try {
            new ThreadMailing(new GestionnaireMailing.Newsletter(idNewsletter, "", 0)).run();
        } finally {
            // Port 3025 is restored even when the run throws, so later sends go back to that port.
            System.setProperty("mail.port", "3025");
        }
    }

    @Test
    public void uneErreurBloquanteSeRepriseSansRenvoyer() throws Exception {
        mailing("[a@exemple.fr][b@exemple.fr]", "7_1", "", "");
        File reprise = new File("target/test-logs/mailing_7_1.users");
        // Any resume file left by an earlier run is deleted, so that the existence check below
        // only sees this run's file.
        reprise.delete();
        envoyerAUnServeurQuiSeBloque("7_1", 1);
        // The first address went out and the second was refused, so the group row stays in its
        // empty state and a resume file is written.
        assertEquals(List.of(""), etats("7_1"));
        assertTrue(reprise.exists());

        new ThreadMailing(new GestionnaireMailing.Newsletter("7_1", "", 0)).run();

        // GreenMail gets only two messages, b's mail and the resume report, because a already
        // received its mail from the fake server.
        assertEquals(2, SMTP.getReceivedMessages().length);
        recuPar("b@exemple.fr");
        assertTrue(recuPar("webmaster@localhost").getSubject().startsWith("[Mailing] Compte-rendu reprise envoi"));
        assertEquals(List.of("SENT"), etats("7_1"));
        // The resume file is deleted once the mailing completes.
        assertFalse(reprise.exists());
    }

    @Test
    public void uneErreurBloquanteApresLePremierLotRemetLeLotEnCours() throws Exception {
        mailing("[a@exemple.fr]", "6_1", "", "");
        mailing("[b@exemple.fr]", "6_1", "", "");
        mailing("[c@exemple.fr]", "6_1", "", "");
        new File("target/test-logs/mailing_6_1.users").delete();
        // The first two connections succeed, so a and b are SENT and c stays empty.
        envoyerAUnServeurQuiSeBloque("6_1", 2);
        assertEquals(List.of("SENT", "SENT", ""), etats("6_1"));

        new ThreadMailing(new GestionnaireMailing.Newsletter("6_1", "", 0)).run();

        // The second run sends c and completes the mailing.
        recuPar("c@exemple.fr");
        assertEquals(List.of("SENT", "SENT", "SENT"), etats("6_1"));
    }
}
