package com.ixtevo.newsletter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.ModelemailBean;

import java.util.Arrays;

import org.junit.Test;

public class ServiceModelemailTest extends AbstractNewsletterTest {

    @Test
    public void enregistreLitModifieEtSupprimeUnModele() {
        ModelemailBean bean = modele("Lettre", "", "R1");
        ModelemailBean autre = modele("Autre", "", "R1");

        assertEquals("Lettre", serviceModelemail.getById(bean.getId()).getIntitule());
        assertEquals(2, serviceModelemail.getByIds(Arrays.asList(bean.getId(), autre.getId(), -1L)).size());

        bean.setIntitule("Lettre modifiée");
        serviceModelemail.save(bean);
        assertEquals("Lettre modifiée", serviceModelemail.getById(bean.getId()).getIntitule());

        serviceModelemail.delete(bean.getId());
        assertNull(serviceModelemail.getById(bean.getId()));
    }
}
