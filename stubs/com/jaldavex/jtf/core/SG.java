// Stand-in for the host's front servlet SG: runs the processus that an extension registers for
// PROC on the request's InfoBean, then forwards to its view. main starts it in embedded Tomcat.
package com.jaldavex.jtf.core;

import com.calrafen.core.config.PropertyHelper;
import com.drarinor.utils.ContexteUniv;
import com.drarinor.utils.ContexteUtil;
import com.jaldavex.jtf.database.ProcessusBean;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.tomcat.util.scan.StandardJarScanner;

public class SG extends HttpServlet {

    private static final long serialVersionUID = 1L;

    public static final String CHEMIN = "/servlet/com.jaldavex.jtf.core.SG";

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        InfoBean infoBean = new InfoBean();
        for (Map.Entry<String, String[]> parametre : request.getParameterMap().entrySet()) {
            infoBean.set(parametre.getKey(), parametre.getValue()[0]);
        }
        infoBean.setActionUtilisateur(request.getParameter("ACTION"));
        infoBean.setEcranLogique(request.getParameter("ECRAN_LOGIQUE"));
        String extension = request.getParameter("EXT");
        ContexteUniv ctx = new ContexteUniv(request, response, getServletContext());
        ContexteUtil.setContexteUniv(ctx);
        try {
            ProcessusBean processus = (ProcessusBean) ApplicationContextManager.getContext(extension).getBean(request.getParameter("PROC"), infoBean);
            processus.executer();
            request.setAttribute("infoBean", infoBean);
            if (infoBean.getEcranPhysique() == null && infoBean.getEcranLogique() == null) {
                // no screen: the host's own page of the error messages
                response.setContentType("text/html; charset=UTF-8");
                response.getWriter().print("<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"UTF-8\"><title>Erreur</title></head><body>");
                for (String message : infoBean.getMessagesErreur()) {
                    response.getWriter().print("<p class=\"erreur\">" + StringEscapeUtils.escapeHtml4(message) + "</p>");
                }
                response.getWriter().print("</body></html>");
                return;
            }
            String vue = infoBean.getEcranPhysique() != null ? infoBean.getEcranPhysique() : "/extensions/" + extension + "/jsp/" + infoBean.getEcranLogique() + ".jsp";
            getServletContext().getRequestDispatcher(vue).forward(request, response);
        } catch (ServletException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            ContexteUtil.setContexteUniv(null);
            ctx.release();
        }
    }

    /** Starts embedded Tomcat on the core setting http.port with the webapp src/main/webapp. */
    public static Tomcat demarrer() throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
        tomcat.setHostname("localhost");
        tomcat.setPort(Integer.parseInt(PropertyHelper.getCoreProperty("http.port")));
        tomcat.getConnector().setProperty("address", "localhost");
        Context context = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
        context.setParentClassLoader(SG.class.getClassLoader());
        Tomcat.addServlet(context, "SG", new SG());
        context.addServletMappingDecoded(CHEMIN, "SG");
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        demarrer().getServer().await();
    }
}
