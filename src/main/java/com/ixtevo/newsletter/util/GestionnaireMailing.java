package com.ixtevo.newsletter.util;

/**
 * Gestionnaire des mailings : décrit la newsletter qu'un ThreadMailing envoie.
 */
public class GestionnaireMailing {

    /**
     * Une newsletter à envoyer : l'ID_NEWSLETTER de ses enregistrements MAILING, son libellé et
     * son nombre de destinataires (0 : inconnu).
     */
    public static class Newsletter {

        private final String id;

        private final String libelle;

        private final int nbDestinataires;

        public Newsletter(String id, String libelle, int nbDestinataires) {
            this.id = id;
            this.libelle = libelle;
            this.nbDestinataires = nbDestinataires;
        }

        public String getId() {
            return id;
        }

        public String getLibelle() {
            return libelle;
        }

        public int getNbDestinataires() {
            return nbDestinataires;
        }
    }
}
