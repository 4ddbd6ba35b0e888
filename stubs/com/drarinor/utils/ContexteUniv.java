// Stand-in for the host's ContexteUniv: the context of one request (or of a batch thread): its
// database connection, the servlet objects, the JSP writer of the page being rendered, its datas
// and the current site.
package com.drarinor.utils;

import com.drarinor.multisites.InfosSite;
import com.jaldavex.jtf.database.OMContext;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class ContexteUniv implements OMContext {

    private final ContexteDao contexteDao = new ContexteDao();

    private final Map<String, Object> datas = new HashMap<>();

    private HttpServletRequest requeteHTTP;

    private HttpServletResponse reponseHTTP;

    private ServletContext servletContext;

    private JspWriter jspWriter;

    private InfosSite infosSite;

    /** A context outside any request (the batch threads). */
    public ContexteUniv(String nomContexte) {
    }

    public ContexteUniv(HttpServletRequest requeteHTTP, HttpServletResponse reponseHTTP, ServletContext servletContext) {
        this.requeteHTTP = requeteHTTP;
        this.reponseHTTP = reponseHTTP;
        this.servletContext = servletContext;
    }

    @Override
    public Connection getConnection() {
        return contexteDao.getConnection();
    }

    /** The host keeps one connection for a long run; here the connection is kept until release. */
    public void setConnectionLongue(boolean connectionLongue) {
    }

    public void release() {
        contexteDao.close();
    }

    public Map<String, Object> getDatas() {
        return datas;
    }

    public HttpServletRequest getRequeteHTTP() {
        return requeteHTTP;
    }

    public HttpServletResponse getReponseHTTP() {
        return reponseHTTP;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public JspWriter getJspWriter() {
        return jspWriter;
    }

    public void setJspWriter(JspWriter jspWriter) {
        this.jspWriter = jspWriter;
    }

    /**
     * The code of the logged user: the stand-in host has no sign-in, it reads the session
     * attribute CODE; null outside a request or when nobody is logged.
     */
    public String getCode() {
        return requeteHTTP == null || requeteHTTP.getSession(false) == null ? null : (String) requeteHTTP.getSession(false).getAttribute("CODE");
    }

    public InfosSite getInfosSite() {
        return infosSite;
    }

    public void setInfosSite(InfosSite infosSite) {
        this.infosSite = infosSite;
    }
}
